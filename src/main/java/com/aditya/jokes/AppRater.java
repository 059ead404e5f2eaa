/*
 * Decides when to ask the user to rate the app, and shows that prompt. app_launched counts
 * launches in private preferences. Once the count reaches the stored threshold, it resets the
 * count and calls showRateDialog with the same editor. The dialog's buttons write a new threshold
 * through that editor, which sets how many later launches pass before the next prompt. The static
 * field mirrors the stored value between calls.
 */
package com.aditya.jokes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
    private final static String APP_TITLE = "HINDI JOKES";
    private final static String APP_PNAME = "com.aditya.jokes";    

    private final static int DAYS_UNTIL_PROMPT = 0;
    /**
     * Set by the dialog buttons and stored in preferences, so the choice outlives the process.
     */
    private static int LAUNCHES_UNTIL_PROMPT=20;
    
        

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // The stored threshold wins over the field. The field's current value is only the
        // fallback, which is 20 until a button changes it.
        LAUNCHES_UNTIL_PROMPT = prefs.getInt("launches_until_prompt", LAUNCHES_UNTIL_PROMPT);

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // With the threshold at 20, the twentieth counted launch gives 20 >= 20. The counter goes
        // back to 0 and the dialog opens, so the next prompt needs another 20 launches.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            editor.putLong("launch_count",0);
            showRateDialog(mContext, editor);
        }

         // The dialog does not block, so this commit runs while it is still open. It saves the
         // reset counter and first-launch time whether or not a button is pressed.
         editor.commit();
    }
       
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!");       
        tv.setTextColor(mContext.getResources().getColor(android.R.color.white));
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText("Rate " + APP_TITLE);
        b1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {				
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));                
        	        
					dialog.dismiss();
					// Raising the threshold to 1000 pushes the next prompt 1000 launches away once
					// the store page has been opened.
					LAUNCHES_UNTIL_PROMPT=1000;
					editor.putInt("launches_until_prompt", LAUNCHES_UNTIL_PROMPT).commit();
				}				
			});
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LAUNCHES_UNTIL_PROMPT=20;
                editor.putInt("launches_until_prompt", LAUNCHES_UNTIL_PROMPT).commit();
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        dialog.setContentView(ll);                    
        dialog.show();        
    }   
}
