/*
 * Shows the user code, expiry date and app version taken from Constants, plus eight thumbnails of
 * bundled background images. Tapping a thumbnail stores its drawable name in the "backgroundPref"
 * shared preferences under "background" and applies that image to the hosting activity's
 * main_relative_layout. onCreateView binds the views, registers the fragment as the click listener
 * and loads thumbnails through Glide. onClick maps the view id to a drawable name, setBackInMemory
 * saves it and resolves its resource id, and setBackGround loads it into a custom target that sets
 * the layout background.
 */
package com.rallerel.fliptvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Settings screen showing account details and letting the user pick a background image.
 * Use the {@link SettingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingFragment extends Fragment implements View.OnClickListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    TextView userCode, userAccount, appVersion;

    String userName;

    RelativeLayout mainBack;

    ImageView bg1, bg2, bg3, bg4,bg5, bg6, bg7, bg8;

    /**
     * Preference file and key under which the chosen background's drawable name is stored; public
     * and static, so they can be read without a fragment instance.
     */
    public static String sharedPrefName = "backgroundPref";
    public static String sharedPrefBackGround = "background";

    public SettingFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with an empty argument bundle.
     *
     * @return A new instance of fragment SettingFragment.
     */
    public static SettingFragment newInstance() {
        // An empty Bundle is attached, so getArguments() is non-null in onCreate but holds no
        // values.
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        userCode = (TextView) view.findViewById(R.id.user_code);
        userAccount = (TextView) view.findViewById(R.id.user_expires);
        appVersion = (TextView) view.findViewById(R.id.user_version);

        // Read from Constants each time the view is created, so the text reflects those fields at
        // that moment.
        userName = Constants.ServerUserName;

        userCode.setText( userName);
        userAccount.setText(Constants.devExpiryDate);
        appVersion.setText(Constants.softwareVersion);

        bg1 = (ImageView) view.findViewById(R.id.bg_main1);
        bg2 = (ImageView) view.findViewById(R.id.bg_main2);
        bg3 = (ImageView) view.findViewById(R.id.bg_main3);
        bg4 = (ImageView) view.findViewById(R.id.bg_main4);
        bg5 = (ImageView) view.findViewById(R.id.bg_main5);
        bg6 = (ImageView) view.findViewById(R.id.bg_main6);
        bg7 = (ImageView) view.findViewById(R.id.bg_main7);
        bg8 = (ImageView) view.findViewById(R.id.bg_main8);
        // All eight thumbnails share this fragment as listener; onClick tells them apart by view
        // id.
        bg1.setOnClickListener(this);
        bg2.setOnClickListener(this);
        bg3.setOnClickListener(this);
        bg4.setOnClickListener(this);
        bg5.setOnClickListener(this);
        bg6.setOnClickListener(this);
        bg7.setOnClickListener(this);
        bg8.setOnClickListener(this);

        // Called after all ImageViews are bound, so every Glide target is non-null.
        setImageBackGrounds();

        return view;
    }

    private void setImageBackGrounds() {

        try{
            // override makes Glide decode each thumbnail at 220 by 124 pixels. If any call throws,
            // the catch skips the remaining thumbnails.
            Glide.with( getActivity()).load( R.drawable.main_bg1).override(220, 124).into( bg1);
            Glide.with( getActivity()).load( R.drawable.main_bg2).override(220, 124).into( bg2);
            Glide.with( getActivity()).load( R.drawable.main_bg3).override(220, 124).into( bg3);
            Glide.with( getActivity()).load( R.drawable.main_bg4).override(220, 124).into( bg4);
            Glide.with( getActivity()).load( R.drawable.main_bg5).override(220, 124).into( bg5);
            Glide.with( getActivity()).load( R.drawable.main_bg6).override(220, 124).into( bg6);
            Glide.with( getActivity()).load( R.drawable.main_bg7).override(220, 124).into( bg7);
            Glide.with( getActivity()).load( R.drawable.main_bg8).override(220, 124).into( bg8);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        try{
            // Each id maps to the drawable name with the same digit, such as bg_main3 to
            // "main_bg3"; these names must match drawable resources because setBackInMemory
            // resolves them with getIdentifier.
            switch (v.getId()) {
                case R.id.bg_main1:
                    setBackInMemory("main_bg1");
                    break;
                case R.id.bg_main2:
                    setBackInMemory("main_bg2");
                    break;
                case R.id.bg_main3:
                    setBackInMemory("main_bg3");
                    break;
                case R.id.bg_main4:
                    setBackInMemory("main_bg4");
                    break;
                case R.id.bg_main5:
                    setBackInMemory("main_bg5");
                    break;
                case R.id.bg_main6:
                    setBackInMemory("main_bg6");
                    break;
                case R.id.bg_main7:
                    setBackInMemory("main_bg7");
                    break;
                case R.id.bg_main8:
                    setBackInMemory("main_bg8");
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The parameter is a drawable resource name. The preference is committed synchronously before
     * the image is applied, so the choice is stored even if loading fails afterwards.
     */
    public void setBackInMemory(String strSong){
        try{
            SharedPreferences sharedpreferences = getActivity().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString(sharedPrefBackGround, strSong);
            editor.commit();

            // getIdentifier turns the name into a resource id, for example "main_bg5" into the id
            // of R.drawable.main_bg5, and returns 0 when no drawable has that name.
            int bgImage = getResources().getIdentifier(strSong, "drawable", getActivity().getPackageName());
            setBackGround(bgImage);

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    public void setBackGround(int image){

        try{
            // Looked up from the hosting activity on every call, because the layout belongs to the
            // activity rather than to this fragment's view.
            mainBack = (RelativeLayout) getActivity().findViewById(R.id.main_relative_layout);

            // Glide.with(activity) ties the request to the activity's lifecycle; the target swaps
            // the layout background once the drawable is ready.
            Glide.with( getActivity() )
                    .load(image)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mainBack.setBackground(resource);
                        }
                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            // The setting background colour is shown while the image loads and
                            // again on failure; onLoadCleared leaves the background as it is.
                            mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                        }
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });

        }catch (Exception e){

            // Falls back to the plain colour when the lookup or Glide throws. The nested try is
            // there because the fallback itself can throw, for example when mainBack was never
            // found or the fragment has no activity.
            try{
                mainBack.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorSettingBackground));
                e.printStackTrace();
            }catch (Exception e2){
                e2.printStackTrace();
            }

        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
