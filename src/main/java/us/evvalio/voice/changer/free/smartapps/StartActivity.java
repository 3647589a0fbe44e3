package us.evvalio.voice.changer.free.smartapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

/**
 * Launch screen: shows ads, opens the two main screens and a scrolling row of store links, one per
 * entry in packageNames.
 */
public class StartActivity extends Activity
{

	Context context = this;
	
	HorizontalScrollView scroller;
	
	
	/**
	 * packageNames, imageResources and imageViews are parallel arrays. The image at index i opens
	 * the store page of packageNames[i], so all three must keep the same length and order.
	 */
	private static String packageNames[] = { "us.virtual.cigarette.smoking.free.tabacco.smartapps", "us.free.fake.call.caller.smartapps", "us.smartapps.f1racing.freegame1", "us.smartapps.free.translator.translate.languages", "us.virtual.beer.drink.smartapps" };
	private static int imageResources[] = { R.drawable.cigarette, R.drawable.fakecall, R.drawable.racinggame, R.drawable.translator, R.drawable.beer };
	/**
	 * Each instance fills its own array in onCreate, so a destroyed screen's views are not kept.
	 */
	private ImageView imageViews[] = new ImageView[packageNames.length];
	public static String publisherName = "ExampleStudio";
	public static String ratedKey = "v";
	public static String moreAppsKey = "b";
	public static boolean marketEnabled = true;
	
	private StartAppAd ad = new StartAppAd(this);
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The ad SDK is initialised before the splash, slider and ad calls that follow use it.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);        
       	StartAppAd.showSplash(this, savedInstanceState);
       	setContentView(R.layout.activity_start);
        StartAppAd.showSlider(this);
        Button button = findViewById(R.id.button1);
        button.setOnClickListener(new OnClickListener()
        {
        	@Override
			public void onClick(View v)
        	{
        		Intent intent = new Intent(getApplicationContext(),MainActivity.class);
        		startActivity(intent);
        	}
        });
        
        Button button2 = findViewById(R.id.button2);
        button2.setOnClickListener(new OnClickListener()
        {
        	@Override
			public void onClick(View v)
        	{
        		Intent intent = new Intent(getApplicationContext(),MainActivity2.class);
        		startActivity(intent);
        	}
        });

        
        scroller= this.findViewById(R.id.scroller);
        Animation animation = AnimationUtils.loadAnimation( this, R.anim.animation );
        scroller.setAnimation(animation);
        
        // The five view ids must line up with indexes 0 to 4 of packageNames and imageResources.
        imageViews[0] = findViewById(R.id.imageView1);
        imageViews[1] = findViewById(R.id.imageView2);
        imageViews[2] = findViewById(R.id.imageView3);
        imageViews[3] = findViewById(R.id.imageView4);
        imageViews[4] = findViewById(R.id.imageView5);
        
        imageViews[0].setOnClickListener(new OnClickListener()
        {
        	@Override
			public void onClick(View v)
        	{
        		// Open the store page of the cigarette app
        		try {
        			Intent i = new Intent(Intent.ACTION_VIEW);
        			i.setData(Uri.parse("market://details?id=" + packageNames[0]));
        			// NEW_TASK opens the store listing in its own task rather than on top of this
        			// one.
        			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			startActivity(i);
				}
				catch (Exception e)
				{
					// If Google Play/market is not installed on the device, show an ad then reload
					showAdThenReload();
				}
        	}
        });
        imageViews[0].setImageResource(imageResources[0]);
        
        imageViews[1].setOnClickListener(new OnClickListener()
        {
        	@Override
			public void onClick(View v)
        	{
        		// Open the store page of the fake call app
        		try {
        			Intent i = new Intent(Intent.ACTION_VIEW);
        			i.setData(Uri.parse("market://details?id=" + packageNames[1]));
        			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			startActivity(i);
				}
				catch (Exception e)
				{
					// If Google Play/market is not installed on the device, show an ad then reload
					showAdThenReload();
				}        		
        	}
        });
        imageViews[1].setImageResource(imageResources[1]);
        
        imageViews[2].setOnClickListener(new OnClickListener()
        {
        	@Override
			public void onClick(View v)
        	{
        		// Open the store page of the racing game
        		try {
        			Intent i = new Intent(Intent.ACTION_VIEW);
        			i.setData(Uri.parse("market://details?id=" + packageNames[2]));
        			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			startActivity(i);
				}
				catch (Exception e)
				{
					// If Google Play/market is not installed on the device, show an ad then reload
					showAdThenReload();
				}        		
        	}
        });
        imageViews[2].setImageResource(imageResources[2]);
        
        imageViews[3].setOnClickListener(new OnClickListener()
        {
        	@Override
			public void onClick(View v)
        	{
        		// Open the store page of the translator app
        		try {
        			Intent i = new Intent(Intent.ACTION_VIEW);
        			i.setData(Uri.parse("market://details?id=" + packageNames[3]));
        			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			startActivity(i);
				}
				catch (Exception e)
				{
					// If Google Play/market is not installed on the device, show an ad then reload
					showAdThenReload();
				}        		
        	}
        });
        imageViews[3].setImageResource(imageResources[3]);
        
        imageViews[4].setOnClickListener(new OnClickListener()
        {
        	@Override
			public void onClick(View v)
        	{
        		// Open the store page of the beer app
        		try {
        			Intent i = new Intent(Intent.ACTION_VIEW);
        			i.setData(Uri.parse("market://details?id=" + packageNames[4]));
        			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			startActivity(i);
				}
				catch (Exception e)
				{
					// If Google Play/market is not installed on the device, show an ad then reload
					showAdThenReload();
				}        		
        	}
        });
        imageViews[4].setImageResource(imageResources[4]);
    }
    
	@Override
	public void onResume()
	{
		super.onResume();
		// Forwards the lifecycle to the ad object so it pauses and resumes with this screen.
		ad.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		ad.onPause();
	}
	
	@Override
	public void onBackPressed()
	{
		// The ad sees the back press before super.onBackPressed() finishes the activity.
		ad.onBackPressed();
		super.onBackPressed();
	}
	
    private void showAdThenReload()
    {
		ad.showAd();
		ad.loadAd();
    }
}
