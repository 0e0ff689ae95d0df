/*
 * One tutorial step screen, chosen by a TutorialMode ordinal passed in the arguments under
 * EXTRA_KEY_TUTORIAL_MODE. onCreate turns the ordinal into a mode. onCreateView inflates that
 * mode's layout and wires its button, where it has one, to onClick. onClick asks the hosting
 * TutorialActivity to move to the next mode in declaration order. Exceptions in each of these
 * steps are logged and not rethrown.
 */
package com.pribetro.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribetro.android.R;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.TutorialActivity;

public class TutorialFragment extends Fragment implements android.view.View.OnClickListener {
	public static final String EXTRA_KEY_TUTORIAL_MODE = "extra_key_tutorial_mode";
	private static final String LOG_TAG = TutorialFragment.class.getSimpleName();
	
	/**
	 * Declaration order is the step order. onClick advances by ordinal, so reordering the
	 * constants changes both the flow and the meaning of stored ordinals.
	 */
	public enum TutorialMode {
		Welcome, 
		PickMission, 
		WhatsAMission, 
		NiceSnap, 
		HowToWin,
		Ideas,
		Me;
	};

	private TutorialMode mTutorialMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        try {
        		// A missing key reads as 0, which is Welcome. Null arguments or an ordinal outside
        		// 0 to 6 throws here; the mode then stays null and the error is only logged.
        		mTutorialMode = TutorialMode.values()[getArguments().getInt(EXTRA_KEY_TUTORIAL_MODE)];
        } catch (Exception e) {
        		CADMLog.e(LOG_TAG, e.getMessage());
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = null;
        try {
        		// With a null mode the switch throws, the error is logged and null is returned, so
        		// the fragment has no view.
        		switch(mTutorialMode){
        			case Welcome:
        				fragmentView = inflater.inflate(R.layout.fragment_tutorial_welcome, container, false);
        				setWelcomeViews(fragmentView);
        				break;
        			case PickMission:
        				fragmentView = inflater.inflate(R.layout.fragment_tutorial_pick_a_mission, container, false);
        				setPickMissionViews(fragmentView);
        				break;
        			case WhatsAMission:
        				fragmentView = inflater.inflate(R.layout.fragment_tutorial_whats_a_mission, container, false);
        				setWhatsAMissionViews(fragmentView);
        				break;
        			case NiceSnap:
        				fragmentView = inflater.inflate(R.layout.fragment_tutorial_nice_snap, container, false);
        				setNiceSnapViews(fragmentView);
        				break;
        			case HowToWin:
        				fragmentView = inflater.inflate(R.layout.fragment_tutorial_how_to_win, container, false);
        				setHowToWinViews(fragmentView);
        				break;
        			case Ideas:
        				fragmentView = inflater.inflate(R.layout.fragment_tutorial_ideas, container, false);
        				setIdeasViews(fragmentView);
        				break;
        			case Me:
        				fragmentView = inflater.inflate(R.layout.fragment_tutorial_me, container, false);
        				setMeViews(fragmentView);
        				break;
        		}
        } catch (Exception e) {
        		CADMLog.e(LOG_TAG, e.getMessage());
        }
        return fragmentView;
	}
	
	public void onClick(View view) {
        try {
        		((TutorialActivity)getActivity()).tutorialFragmentButtonClick(TutorialMode.values()[mTutorialMode.ordinal()+1]);
        } catch (Exception e) {
        		CADMLog.e(LOG_TAG, e.getMessage());
        }
	}
	
	private void setWelcomeViews(View fragmentView){
		fragmentView.findViewById(R.id.button_how_to_play).setOnClickListener(this);
	}
	
	private void setPickMissionViews(View fragmentView){
		fragmentView.findViewById(R.id.button_whats_a_mission).setOnClickListener(this);
	}
	
	/**
	 * The WhatsAMission, Ideas and Me screens wire no button, so onClick is never reached from
	 * those screens.
	 */
	private void setWhatsAMissionViews(View fragmentView){
	}
	
	private void setNiceSnapViews(View fragmentView){
		fragmentView.findViewById(R.id.button_nice_snap).setOnClickListener(this);
	}
	
	private void setHowToWinViews(View fragmentView){
		fragmentView.findViewById(R.id.button_how_to_win).setOnClickListener(this);
	}
	
	private void setIdeasViews(View Views){
	}
	
	private void setMeViews(View Views) {
	}
}
