/*
 * Base for the app's activities. It registers each instance with the application object from
 * creation until destruction and wires the shared title bar's back button and title text. It also
 * offers helpers that start another activity, with or without extras or a request code.
 */
package com.mirevio.yunyanwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Map;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This registration is paired with removeActivity in onDestroy, so the application's
        // record holds only activities that have not yet been destroyed.
        YunYanWisdomApplication.getInstance().addActivity(this);
    }

    /**
     * Call this after setContentView. If the current layout has no default_title_back view, the
     * method quietly does nothing.
     */
    public void backActivity() {
        View view = findViewById(R.id.default_title_back);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Both setTitleName overloads skip the update when the layout has no default_title_text view,
     * so layouts without the title bar are left alone.
     */
    public void setTitleName(@StringRes int id) {
        TextView title = findViewById(R.id.default_title_text);
        if (title != null)
            title.setText(id);
    }

    public void setTitleName(String name) {
        TextView title = findViewById(R.id.default_title_text);
        if (title != null) {
            title.setText(name);
        }
    }

    /**
     * The instanceof checks run in order, and Integer, Double, Boolean and String are all
     * Serializable. So they must be tested before the Serializable branch to go in as typed
     * extras. For example, an Integer 5 becomes an int extra, a Long 5 falls through to a
     * Serializable extra, and a null or non-serializable value is skipped.
     */
    public void JumpActivity(Class clazz, Map<String, Object> params) {
        Intent intent = new Intent(this, clazz);
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value instanceof String)
                    intent.putExtra(key, (String) value);
                else if (value instanceof Integer)
                    intent.putExtra(key, (int) value);
                else if (value instanceof Double)
                    intent.putExtra(key, (double) value);
                else if (value instanceof Boolean)
                    intent.putExtra(key, (boolean) value);
                else if (value instanceof Serializable)
                    intent.putExtra(key, (Serializable) value);
            }
        }
        startActivity(intent);
    }

    public void JumpActivity(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * The result comes back to this activity's onActivityResult under the given requestCode.
     */
    public void JumpActivity(Class clazz, int requestCode) {
        Intent intent = new Intent(this, clazz);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        YunYanWisdomApplication.getInstance().removeActivity(this);
    }
}
