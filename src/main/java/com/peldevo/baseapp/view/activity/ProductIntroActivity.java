/*
 * Shows a static product-introduction layout. initTitleBar adds a back button that finishes the
 * activity, sets the title from the product_intro string and hides the right button.
 */
package com.peldevo.baseapp.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.jalbelio.healthapp.R;

/**
 * 产品介绍
 */
public class ProductIntroActivity extends ABaseActivity {

    private static final String TAG = "ProductIntroActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_intro);

        initTitleBar();
    }

    /**
     * 初始化标题栏信息
     */
    private void initTitleBar() {
        ImageView ImageView = (ImageView) findViewById(R.id.left_btn);
        ImageView.setVisibility(View.VISIBLE);

        ImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.product_intro);

        // INVISIBLE keeps the right button's space, so the title does not shift.
        ImageView = (ImageView) findViewById(R.id.right_btn);
        ImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Both fragment-replacement hooks are intentionally empty for this screen.
     */
    @Override
    public void replaceContentWith(ABaseFragment fragment) {

    }

    @Override
    public void replaceContentWith(int id, ABaseFragment fragment) {

    }

}
