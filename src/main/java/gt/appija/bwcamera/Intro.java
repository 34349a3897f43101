package gt.appija.bwcamera;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.MobileAds;

/**
 * Splash screen: prepares ads and the media folder, then opens the live camera after a short
 * delay.
 */
public class Intro extends BaseActivity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        
        // For Google mobile ads:
        MobileAds.initialize(this);
        
        // Create folder on SD card if not exists:
        FileManager.getInstance(getApplicationContext()).createMediaFolder();
        
        // Show splash screen:
        Thread timer = new Thread(){
        	@Override
            public void run(){
                try{
                    sleep(1000);
                }catch(InterruptedException e){
                    // interrupted: open main activity right away
                }finally{
                	// Open main activity:
                	Intent intent = new Intent(Intro.this, LiveCameraView.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        
        timer.start();
    }
}
