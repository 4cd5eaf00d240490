/*
 * Shows the current organization and support contact from Setting and handles the actions on that
 * screen: switching organization, unbinding the device, changing password, toggling video mode and
 * exiting. Unbinding runs on an UnbindThread, which stores its reply in unbindResult and posts an
 * empty message to UnbindResultHandler. That handler then calls onUnbindResult. While unbindThread
 * is non-null, further unbind taps are ignored. Exit, a confirmed unbind and an organization
 * switch all set LoginActivity.firstCreate, and each finishes the activity.
 */
package com.cyvato.ivideo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cyvato.ivideo.R;
import com.cyvato.ivideo.common.DeviceUuidFactory;
import com.cyvato.ivideo.common.LoadingUtility;
import com.cyvato.ivideo.common.utility;
import com.cyvato.ivideo.setting.Setting;
import com.cyvato.ivideo.ws.WebServiceStringResult;
import com.cyvato.ivideo.ws.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment implements View.OnClickListener {
	private View moreFragmentView;
	/**
	 * Written by the worker thread before it posts its message and read afterwards in
	 * onUnbindResult; a non-zero result is treated as failure, and stringResult holds the JSON
	 * reply.
	 */
	private WebServiceStringResult unbindResult;
	/**
	 * Created with the fragment, so its messages arrive on the thread whose Looper was current at
	 * construction.
	 */
	private UnbindResultHandler unbindResultHandler = new UnbindResultHandler(this);
	/**
	 * Non-null only while an unbind request is running; onClick checks it to block a second
	 * request, and onUnbindResult resets it.
	 */
	private UnbindThread unbindThread;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		moreFragmentView = inflater.inflate(R.layout.more_fragment, null);
        int index = Setting.getCurOrgIndex();
        TextView orgName = (TextView)moreFragmentView.findViewById(R.id.org_name);
        orgName.setText(Setting.getOrgName(index));
        TextView orgAddr = (TextView)moreFragmentView.findViewById(R.id.org_addr);
        orgAddr.setText(Setting.getOrgAddr(index));
        
        TextView supportName = (TextView)moreFragmentView.findViewById(R.id.support_name);
        supportName.setText(Setting.getAgentName());
        TextView supportAddr = (TextView)moreFragmentView.findViewById(R.id.support_addr);
        supportAddr.setText(Setting.getAgentAddr());
        TextView supportPhone = (TextView)moreFragmentView.findViewById(R.id.support_phone);
        supportPhone.setText(Setting.getAgentTel());
		
        moreFragmentView.findViewById(R.id.exit_button).setOnClickListener(this);
        // With zero or one organization there is nothing to choose, so the selector arrow is
        // hidden and the name row gets no click listener.
        if(Setting.getOrgCount()<=1)
        {
        	moreFragmentView.findViewById(R.id.org_select_image).setVisibility(View.GONE);
        }
        else
        {
        	moreFragmentView.findViewById(R.id.org_name_layout).setOnClickListener(this);
        }
        moreFragmentView.findViewById(R.id.unbind_layout).setOnClickListener(this);
        moreFragmentView.findViewById(R.id.password_layout).setOnClickListener(this);
        ToggleButton videoMode = (ToggleButton)moreFragmentView.findViewById(R.id.video_mode_switch);
        // Checked means player mode; the state is set before the listener is attached, so showing
        // the stored value does not write it back.
        videoMode.setChecked(Setting.getVideoMode().equals(Setting.VIDEO_MODE_PLAYER));
        videoMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean chk) {
				Setting.setVideoMode(chk?Setting.VIDEO_MODE_PLAYER:Setting.VIDEO_MODE_WEB);
			}
		});
        
		return moreFragmentView;
	}
	private void onUnbindResult()
	{
		// Cleared before the detached-activity check so a later unbind tap can start a new request
		// either way.
		unbindThread = null;
		LoadingUtility.removeLoading((RelativeLayout)moreFragmentView.findViewById(R.id.rootLayout));
		// The fragment may have left its activity while the request ran.
		if(getActivity() == null)
		{
			return;
		}
    	// Non-zero means both servers failed.
    	if(unbindResult.result != 0)
    	{
    		utility.showToast(getActivity(), R.string.unbind_failed);
    		return;
    	}
    	try
    	{
	    	JSONObject jsonObject = new JSONObject(unbindResult.stringResult);
	    	// Both get calls throw JSONException if the key is absent, which lands in the
	    	// invalid-reply toast below.
	    	String state = (String)jsonObject.get("state");
			if(state.equals("0") )
	    	{
				new AlertDialog.Builder(getActivity()).setMessage(R.string.unbind_ok)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same sequence as the exit button, run only after the user confirms the
						// success dialog.
						LoginActivity.firstCreate = true;
						Setting.clear();
						getActivity().finish();
					}
				}).show();
	    	}
	    	else
	    	{
	    		utility.showToast(getActivity(), (String)jsonObject.get("Message"));
	    	}
    	}
    	catch(JSONException jsonException)
    	{
    		jsonException.printStackTrace();
    		utility.showToast(getActivity(), R.string.unbind_return_invalid);
    	}
	}
	/**
	 * The "which" index matches Setting's organization indexes because the names array is built in
	 * that order; for example, with organization 0 current, tapping item 2 stores index 2,
	 * relaunches LoginActivity and finishes this activity, while tapping item 0 only closes the
	 * dialog.
	 */
	private class SelectOrgClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
        	dialog.dismiss();
        	if(which != Setting.getCurOrgIndex())
        	{
        		Setting.setCurOrgIndex(which);
        		LoginActivity.firstCreate = true;
        		Intent intent = new Intent(getActivity(), LoginActivity.class);
        		startActivity(intent);
        		getActivity().finish();
        	}
		}
	}
	/**
	 * Every message, whatever its code, leads to onUnbindResult on the fragment passed in.
	 */
	static class UnbindResultHandler extends Handler {
		
		private MoreFragment moreFragment;

		UnbindResultHandler(MoreFragment moreFragment)
		{
			this.moreFragment = moreFragment;
		}
		@Override
		public void handleMessage(Message msg) {
			moreFragment.onUnbindResult();
		}
	}
	// Tries the first server, falls back to the second one on failure
	private class UnbindThread extends Thread
	{
		@Override
		public void run() {
			super.run();
			// The device UUID, user, password and current organization id make up each request.
			DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(getActivity());
			unbindResult = WebServices.unbind(Setting.serverAddr1(), Setting.user(),
					Setting.password(), Setting.getOrgId(Setting.getCurOrgIndex()),
					deviceUuidFactory.getDeviceUuid().toString());
			if(unbindResult.result != 0)
	    	{
	    		unbindResult = WebServices.unbind(Setting.serverAddr2(), Setting.user(),
						Setting.password(), Setting.getOrgId(Setting.getCurOrgIndex()),deviceUuidFactory.getDeviceUuid().toString());
				// The second server's address is stored whatever that second call returns.
				Setting.setUrl(Setting.serverAddr2());
	    	}
			else
			{
				Setting.setUrl(Setting.serverAddr1());
			}
	    	// Hands control back to the handler once unbindResult is final.
	    	unbindResultHandler.sendEmptyMessage(1);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.org_name_layout:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.select_org);
            final int orgCount = Setting.getOrgCount();
            String names[] = new String[orgCount];
            for(int i=0;i<orgCount;i++)
            {
            	names[i] = Setting.getOrgName(i);
            }
			// Preselects the current organization in the single-choice list.
			builder.setSingleChoiceItems(names,Setting.getCurOrgIndex(),new SelectOrgClickListener());
			builder.create().show();
			break;
		case R.id.unbind_layout:
			if(unbindThread==null)
			{
				RelativeLayout relativeLayout = (RelativeLayout) moreFragmentView.findViewById(R.id.rootLayout);
				// The overlay stays on rootLayout until onUnbindResult removes it.
				LoadingUtility.addLoading(getActivity(), relativeLayout);
				unbindThread = new UnbindThread();
				unbindThread.start();
			}
			break;
		case R.id.password_layout:
			Intent intent = new Intent(getActivity(), ModifyPwdActivity.class);		
			startActivity(intent);
			break;
		case R.id.exit_button:
			LoginActivity.firstCreate = true;
			Setting.clear();
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}
