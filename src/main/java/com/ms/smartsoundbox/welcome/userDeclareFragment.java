/*
 * Shows the service terms, read line by line from the assets file serviceTerms.txt. The back
 * button routes through WelcomeActivity.onBackPressed, which pops this fragment and marks welcome
 * as current again. A long press on the terms text opens UserDebugActivity.
 */
package com.ms.smartsoundbox.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.userdebug.UserDebugActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class userDeclareFragment extends Fragment implements View.OnLongClickListener{
    private  String TAG="UseDirectionFragment";
    private int flag;
    private WelcomeActivity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding an Integer under "flag", as WelcomeActivity.switchFragment
        // supplies; a missing value fails on unboxing.
        flag = (Integer) getArguments().getSerializable("flag");
        // The cast assumes WelcomeActivity is the host.
        mActivity = (WelcomeActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_declare, container, false);
        // If reading fails this is null, and the TextView then shows no text.
        String fromAssets = getFromAssets("serviceTerms.txt");
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.service_terms);
        ((TextView) view.findViewById(R.id.tv_content)).setText(fromAssets);
        ((TextView) view.findViewById(R.id.tv_content)).setLongClickable(true);
        ((TextView) view.findViewById(R.id.tv_content)).setOnLongClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through the activity, not the fragment manager, keeps its mCurrentFragment
                // in step.
                mActivity.onBackPressed();
            }
        });
        return view;
    }

    //获取assets字符串内容
    public String getFromAssets(String fileName){
        // The file is decoded as UTF-8, and try-with-resources closes both readers.
        try (InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName),"UTF-8");
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line="";
            String Result="";
            // readLine strips line endings and each line gets "\n" back, so "a\r\nb" becomes
            // "a\nb\n"; an empty file yields "".
            while((line = bufReader.readLine()) != null) {
                Result += line;
                Result += "\n";
            }
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as a missing asset, ends here with null.
        return null;
    }

    @Override
    public boolean onLongClick(View v) {
        Intent intent = new Intent(getActivity(), UserDebugActivity.class);
        startActivity(intent);
        // Returning false leaves the long press unconsumed, so default long-click handling can
        // still run.
        return false;
    }
}
