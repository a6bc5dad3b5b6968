/*
 * Hosts a multi-level industry picker. onCreate reads a choose type and a show flag from the
 * launching intent, sets up a title bar whose left button closes the screen, and adds a
 * first-level fragment tagged "oneFragment" with those values as arguments. The back key removes
 * deeper levels one at a time, "threeFragment" before "industryTwoFragment". The screen closes
 * only when neither is present, and finish plays a left-to-right slide.
 */
package com.quadavik.app.mywantbuy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quadavik.R;

public class IndustryChooseActivity extends FragmentActivity
{

	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private int chooseType;
	private boolean showType;

	@Override
	public void finish()
	{
		super.finish();
		// Called right after finish so the closing transition uses these animations instead of the
		// default.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		super.setContentView(R.layout.industry_choose_activity);
		super.onCreate(savedInstanceState);
		// Missing extras fall back to type 0 and a show flag of false.
		chooseType = getIntent().getIntExtra("extra_chooseType", 0);
		showType = getIntent().getBooleanExtra("extra_show_type", false);

		findViewById(R.id.nav_right_layout).setVisibility(View.GONE);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.nav_left);
		leftBtn.setImageResource(R.drawable.nav_control_back);
		leftBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		((TextView) findViewById(R.id.label_title)).setText(R.string.text_industry_choose);

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		IndustryChooseOneFragment fragment = new IndustryChooseOneFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", chooseType);
		bundle.putBoolean("show_type",showType);
		fragment.setArguments(bundle);
		
		// The "oneFragment" tag is what onKeyDown uses to find this fragment again.
		fragmentTransaction.add(R.id.left, fragment, "oneFragment");
		
		fragmentTransaction.commit();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// A new transaction is started on each press because a committed transaction cannot be
			// reused.
			fragmentTransaction = fragmentManager.beginTransaction();
			Fragment threeFragment = fragmentManager.findFragmentByTag("threeFragment");
			if (threeFragment != null)
			{
				fragmentTransaction.setCustomAnimations(0, R.anim.in_frag_from_left);
				fragmentTransaction.remove(threeFragment);
				fragmentTransaction.commit();
			} else
			{
				Fragment twoFragment = fragmentManager.findFragmentByTag("industryTwoFragment");
				if (twoFragment != null)
				{
					fragmentTransaction.setCustomAnimations(0, R.anim.in_frag_from_left);
					fragmentTransaction.remove(twoFragment);
					fragmentTransaction.commit();
					// Once the second level is gone, the first-level list gets its dividers back,
					// its position is reset to -1 and it is redrawn.
					IndustryChooseOneFragment oneFragment = (IndustryChooseOneFragment) fragmentManager
							.findFragmentByTag("oneFragment");
					if (oneFragment != null)
					{
						oneFragment.adapter.setDividerVisible(true);
						oneFragment.position = -1;
						oneFragment.adapter.notifyDataSetChanged();
					}
				} else
				{
					finish();
				}
			}
		}
		// Returns false on every path, so the key is never reported as consumed.
		return false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
