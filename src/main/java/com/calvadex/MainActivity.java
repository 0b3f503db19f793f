package com.calvadex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvadex.net.NetInterface;

public class MainActivity extends Activity implements View.OnClickListener {
	
	private Button btn ;
	private EditText editText ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        btn =(Button) findViewById(R.id.btn);
        editText = (EditText) findViewById(R.id.type);
        btn.setOnClickListener(this);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * Only btn registers this listener, so v is not examined.
	 */
	public void onClick(View v) {
		// Empty or non-numeric text fires nothing, like a number out of range.
		int type = -1;
		try {
			type = Integer.parseInt(editText.getText().toString());
		} catch (NumberFormatException e) {
		}
		// Values 0 to 11 each fire one NetInterface call with fixed sample arguments; any other
		// number does nothing.
		// The call goes out on a thread of its own: the network may not be used on the UI thread.
		final int call = type;
		new Thread(new Runnable() {
			public void run() {
				switch (call) {
					case 0:
						new NetInterface().syncProducts(0, 20);
						break;
					case 1:
						new NetInterface().syncDate();
						break;
					case 2:
						new NetInterface().commitVote("A001");
						break;
					case 3:
						new NetInterface().shareWith("A001", "TBLOG");
						break;
					case 4:
						new NetInterface().syncArticles(0, 20);
						break;
					case 5:
						new NetInterface().syncHotSpot(0, 20);
						break;
					case 6:
						new NetInterface().syncHotSpotDetail("H0001");
						break;
					case 7:
						new NetInterface().syncHotSpotDetailWithDate("20130127");
						break;
					case 8:
						new NetInterface().syncArticleRelated(0 ,20, "A0001");
						break;
					case 9:
						new NetInterface().syncPics(0, 20);
						break;
					case 10:
						new NetInterface().syncVideo(0, 20);
						break;
					case 11:
						new NetInterface().syncVedioRelated(0, 20, "V0001");
						break;
					default:
						break;
				}
			}
		}).start();
	}
}
