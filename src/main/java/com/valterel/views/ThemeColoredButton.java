/*
 * A card-style button whose title and disabled state come from XML attributes or from setEnabled.
 * Each constructor inflates the view_theme_colored_button layout into this LinearLayout. build
 * then binds the title and card views, routes card clicks to the listener stored by
 * setOnClickListener, and draws the state through updateUI. build runs once, on whichever of
 * onFinishInflate or onAttachedToWindow comes first. Because updateUI uses the bound views,
 * setEnabled is meant for after that point.
 */
package com.valterel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valterel.R;

public class ThemeColoredButton extends LinearLayout {
    private View.OnClickListener onClickListener;
    /**
     * The first build call sets this, so the second lifecycle hook neither binds again nor resets
     * the card's click handler.
     */
    private boolean isBuilt;

    @Bind(R.id.title)     TextView mTxtTitle;
    @Bind(R.id.cardview)  CardView mCardView;

    private boolean mDisabled;
    private String mTitle;

    public ThemeColoredButton(Context context) {
        super(context);
        initializeViews(context);
    }

    public ThemeColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the disabled flag, which defaults to false, and the title. A missing title leaves
        // mTitle null, which setText shows as empty text. Calling recycle in finally returns the
        // array even if reading throws.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ThemeColoredButton, 0, 0);
        try {
            mDisabled = ta.getBoolean(R.styleable.ThemeColoredButton_disabled, false);
            CharSequence title = ta.getString(R.styleable.ThemeColoredButton_title);
            if (title != null) { mTitle = title.toString(); }
        } finally {
            ta.recycle();
        }

        initializeViews(context);
    }

    public ThemeColoredButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_theme_colored_button, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        build();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        build();
    }

    private void build() {
        if (isBuilt) {
            return;
        }
        isBuilt = true;

        ButterKnife.bind(this);
        final ThemeColoredButton button = this;

        // Clicks land on the card, but the stored listener receives this button as its view, not
        // the card.
        mCardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(button);
                }
            }
        });

        updateUI();
    }

    private void updateUI() {
        mTxtTitle.setText(mTitle);

        if (mDisabled) {
            mCardView.setClickable(false);
            mCardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.trainer_divider));
        } else {
            mCardView.setClickable(true);
            mCardView.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mDisabled = !enabled;
        updateUI();
    }
}
