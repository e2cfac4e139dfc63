/*
 * Shows a full-screen loading overlay with a message, added straight to the WindowManager rather
 * than to an activity layout, and swaps its icon at random on a repeating task while it is up. The
 * view, task and handler are static, so showInView and dismiss share one overlay. showInView
 * inflates the view if needed, attaches it and starts the task; dismiss stops the task, detaches
 * the view and clears it so the next show inflates a fresh one. dismiss relies on a prior
 * showInView, since it stops the task that call created.
 */
package com.valterel.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valterel.R;

public class FitiLoadingHUD {

	/**
	 * Kept across calls so dismiss can detach the same view showInView attached; null means none
	 * is inflated.
	 */
	static View waitLoadingView = null;
	static Handler handler = null;
	static RepeatingTask task = null;
	public static void showInView(Context context, String message) {
		// A view left from a show that was not dismissed is reused, with only its text updated.
		if (waitLoadingView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			waitLoadingView = inflater.inflate(R.layout.hud, null);
		}

		TextView tv = (TextView) waitLoadingView.findViewById(R.id.waitloadingtextview);
		tv.setText(message);

		// A failure to add the window is only logged, and the icon task still starts.
		try {
			showByUsingNormalMethod(context, waitLoadingView);
			Log.i("SVProgressHUD","show2");
		} catch (Exception e) {
			Log.i("SVProgressHUD","show failed");
		}

        // Passes 800 to RepeatingTask as the interval between icon changes.
        task = new RepeatingTask(new Runnable(){
		    @Override
		    public void run() {
		        rotateIcon();
		    }
		}, 800);
        task.startUpdates();
	}

	private static void rotateIcon() {
	    Log.d("hud","rotateIcon");
	    try {
	        // Any exception in this block is swallowed, so a tick that runs when no view is
	        // present does nothing.
	        ImageView iv = (ImageView) waitLoadingView.findViewById(R.id.hudimage);
	        int imageIds[] = { 
	                R.drawable.skill_30_minutes_fitness_training_active,
	                R.drawable.skill_aerobics_active,
	                R.drawable.skill_badminton_active,
	                R.drawable.skill_basketball_active,
	                R.drawable.skill_bosu_active,
	                R.drawable.skill_crossfit_active,
	                R.drawable.skill_cycling_active,
	                R.drawable.skill_dance_active,
	                R.drawable.skill_fencing_active,
	                R.drawable.skill_golf_active,
	                R.drawable.skill_hiking_active,
	                R.drawable.skill_ice_skating_active,
	                R.drawable.skill_jogging_active,
	                R.drawable.skill_jujitsu_active,
	                R.drawable.skill_jump_rope_active,
	                R.drawable.skill_kettlebell_active,
	                R.drawable.skill_kickboxing_active,
	                R.drawable.skill_muscle_building_active,
	                R.drawable.skill_pilates_active,
	                R.drawable.skill_pole_dance_active,
	                R.drawable.skill_pre_postnatal_rehab_training_active,
	                R.drawable.skill_rehab_training_active,
	                R.drawable.skill_rock_climbing_active,
	                R.drawable.skill_rollerblade_active,
	                R.drawable.skill_running_active,
	                R.drawable.skill_sculpting_active,
	                R.drawable.skill_skateboard_active,
	                R.drawable.skill_soccer_active,
	                R.drawable.skill_spinning_active,
	                R.drawable.skill_squash_active,
	                R.drawable.skill_swimming_active,
	                R.drawable.skill_table_tennis_active,
	                R.drawable.skill_taekwando_active,
	                R.drawable.skill_tai_chi_active,
	                R.drawable.skill_tennis_active,
	                R.drawable.skill_trx_active,
	                R.drawable.skill_weight_loss_active,
	                R.drawable.skill_yoga_active,
	        };
	        int imageNum = imageIds.length;
	        // Math.random() is below 1, so the index lies from 0 to length minus 1; with 38 icons
	        // a draw of 0.5 picks index 19.
	        int index = (int) (Math.random() * imageNum); 
	        iv.setImageResource(imageIds[index]);
	    } catch (Exception e) {
	        
	    }
        
	}

	public static void dismiss(Context context) {
		
		// Stopped first so no tick touches the view while it is being removed.
		task.stopUpdates();
		try {
			hideByUsingNormalMethod(context, waitLoadingView);
			Log.i("SVProgressHUD","hide2");
		} catch (Exception e) {
			Log.i("SVProgressHUD","hide failed");
		}
		// Clearing the view forces the next showInView to inflate a new one, with its text and
		// icon reset.
		waitLoadingView = null;
		
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	private static void showByUsingNormalMethod(Context context, View view) {
		// A match-parent, translucent, toast-type window centred on screen.
		WindowManager.LayoutParams vParams = new WindowManager.LayoutParams();
		vParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		vParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// overlay lets touches pass through and never takes focus
		vParams.flags = 
		        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	          | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	          | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		vParams.gravity = Gravity.CENTER;
		vParams.format = PixelFormat.TRANSLUCENT;
		vParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		vParams.setTitle("Toast");
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// addView fails for a view that already has a parent, so a view still attached from an
		// earlier show is removed first.
		if( view.getParent() != null )
			windowManager.removeView( view );

		windowManager.addView(view, vParams);
	}

	private static void hideByUsingNormalMethod(Context context, View view) {
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Only an attached view is removed, so hiding twice never calls removeView on a detached
		// view.
		if( view.getParent() != null )
			windowManager.removeView( view );
	}

}
