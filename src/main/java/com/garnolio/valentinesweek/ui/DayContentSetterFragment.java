/*
 * Shows one day's content in a two-page ViewPager, with two circle indicators: page 0 is text and
 * page 1 is image. newInstance stores the action, starting page and mode as arguments, and
 * onCreateView reads them back into fields. onViewCreated then builds the pager and wires the
 * circles. That order matters because setUpView and initButton find views through getView(), which
 * only returns the view after onCreateView has returned. Each page selection fills the matching
 * circle and writes whether the image page is showing to the "myval_isImg" preference.
 */
package com.garnolio.valentinesweek.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garnolio.valentinesweek.R;
import com.garnolio.valentinesweek.utils.Log;
import com.garnolio.valentinesweek.utils.PreferenceHandler;

/**
 * To set content for each valentine day.
 */
public class DayContentSetterFragment extends Fragment {

    private static final String TAG = DayContentSetterFragment.class.getName();
    private ViewPager mViewPager;
    private ImageView mTextPageCircle, mImagePageCircle;
    /**
     * Filled only from the arguments in onCreateView; mAction stays null when the fragment has no
     * arguments.
     */
    private String mAction;
    private int mPage;
    private String mMode;
    private DayContentSetterViewPagerAdapter mAdapter;

    public static DayContentSetterFragment newInstance(
            String action, int page, String mode) {
        Log.d(TAG,"newInstance()");
        DayContentSetterFragment f = new DayContentSetterFragment();
        Bundle args = new Bundle();
        args.putString("action", action);
        args.putInt("page", page);
        // This key must match the one read back in onCreateView.
        args.putString("myval_myval_mode", mode);
        f.setArguments(args);

        return f;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Without arguments nothing is set up, so the pager has no adapter and the circles have no
        // click handlers.
        if(mAction!=null) {
            setUpView(mAction, mPage, mMode);
            // initButton has already filled the text circle, so both circles are cleared first.
            // btnAction then fills only the circle for the starting page. For example, page 1
            // leaves the text circle hollow, fills the image circle and stores true.
            mTextPageCircle.setImageResource(R.drawable.holo_circle);
            mImagePageCircle.setImageResource(R.drawable.holo_circle);
            btnAction(mPage);
            onCircleButtonClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG,"onCreateView()");

        View view = inflater.inflate(R.layout.day_content_setter_fragment, container, false);

        Bundle bundle = this.getArguments();
        if(bundle != null){
            // A missing action key falls back to rose_day, but a missing mode stays null.
            mAction = bundle.getString("action", "rose_day");
            mPage = bundle.getInt("page", 0);
            mMode = bundle.getString("myval_myval_mode");
            Log.d(TAG,"onCreateView: "+mAction);
         }
        return view;
    }

    private void onCircleButtonClick() {

        mTextPageCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The circle is filled at once. If the page actually changes, onPageSelected
                // clears both circles and refills the same one.
                mTextPageCircle.setImageResource(R.drawable.fill_circle);
                mViewPager.setCurrentItem(0);
            }
        });
        mImagePageCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImagePageCircle.setImageResource(R.drawable.fill_circle);
                mViewPager.setCurrentItem(1);
            }
        });
    }
    private void setUpView(String action, int page, String mode) {

        initButton();
        // The indicator views must be looked up before this listener can fire, which is why
        // initButton runs first.
        mViewPager = (ViewPager) getView().findViewById(R.id.imageviewPager);

        // Keep the page indicator circles in sync with the visible page.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                mTextPageCircle.setImageResource(R.drawable.holo_circle);
                mImagePageCircle.setImageResource(R.drawable.holo_circle);
                btnAction(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        mAdapter = new DayContentSetterViewPagerAdapter(getActivity(), getChildFragmentManager(), action, mode);
        mViewPager.setAdapter(mAdapter);
        // onViewCreated also sets the indicators and the preference for the starting page
        // directly, instead of depending on this listener.
        mViewPager.setCurrentItem(page);

    }
    private void btnAction(int position) {

        // A position other than 0 or 1 fills no circle and leaves isImage true.
        boolean isImage = true;
        switch (position) {
            case 0:
                isImage = false;
                mTextPageCircle.setImageResource(R.drawable.fill_circle);
                break;
            case 1:
                isImage = true;
                mImagePageCircle.setImageResource(R.drawable.fill_circle);
                break;
        }
        PreferenceHandler.setPreference(getActivity(), "myval_isImg",isImage);

    }
    private void initButton() {
        mTextPageCircle = (ImageView) getView().findViewById(R.id.btn1);
        mTextPageCircle.setImageResource(R.drawable.fill_circle);
        mImagePageCircle = (ImageView) getView().findViewById(R.id.btn2);
    }
    /**
     * setWidth and setHeight take pixel values.
     */
    private void setButton(Button btn, String text, int h, int w) {
        btn.setWidth(w);
        btn.setHeight(h);
        btn.setText(text);
    }
}
