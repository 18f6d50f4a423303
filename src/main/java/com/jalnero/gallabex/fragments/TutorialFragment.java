/*
 * Shows a five-page swipeable tutorial with a page indicator and a close button. The adapter
 * inflates a fresh page view for each position and fills it from string and drawable resources. It
 * adds the view to the pager's container and returns that same view as the page key. The close
 * button hands control to the activity's back handling.
 */
package com.jalnero.gallabex.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.subclasses.BaseFragment;
import com.jalnero.gallabex.subclasses.CustomCirclePagerIndicator;

public class TutorialFragment extends BaseFragment implements View.OnClickListener {
    private ViewPagerAdapter mAdapter;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is made once per fragment, so a recreated view reuses the same instance.
        mAdapter = new ViewPagerAdapter();
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tutorial_fragment_layout, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setAdapter(mAdapter);

        CustomCirclePagerIndicator indicator = (CustomCirclePagerIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        view.findViewById(R.id.close_button).setOnClickListener(this);

        return view;
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.close_button) {
            // Closing goes through the activity's back handling instead of removing the fragment
            // here.
            getActivity().onBackPressed();
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {

        @Override public int getCount() {
            // This count must match the switch cases 0 to 4. A higher count would produce pages
            // left with the layout's default content.
            return 5;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.tutorial_page, container, false);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView description1 = (TextView) view.findViewById(R.id.description1);
            TextView description2 = (TextView) view.findViewById(R.id.description2);
            TextView description3 = (TextView) view.findViewById(R.id.description3);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            // Each page sets a title, an image and the first two descriptions. description3 is
            // only filled at positions 2 and 3, so other pages keep whatever the layout gives it.
            switch (position) {
                case 0:
                    title.setText(R.string.tutorial_title_page1);
                    imageView.setImageResource(R.drawable.tutorial_page1);
                    description1.setText(R.string.tutorial_description1_page1);
                    description2.setText(R.string.tutorial_description2_page1);
                    description2.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                    break;
                case 1:
                    title.setText(R.string.tutorial_title_page2);
                    imageView.setImageResource(R.drawable.tutorial_page2);
                    description1.setText(R.string.tutorial_description1_page2);
                    description2.setText(R.string.tutorial_description2_page2);
                    description2.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                    break;
                case 2:
                    title.setText(R.string.tutorial_title_page3);
                    imageView.setImageResource(R.drawable.tutorial_page3);
                    description1.setText(R.string.tutorial_description1_page3);
                    description2.setText(R.string.tutorial_description2_page3);
                    description3.setText(R.string.tutorial_description3_page3);
                    description2.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

                    break;
                case 3:
                    title.setText(R.string.tutorial_title_page4);
                    imageView.setImageResource(R.drawable.tutorial_page4);
                    description1.setText(R.string.tutorial_description1_page4);
                    description2.setText(R.string.tutorial_description2_page4);
                    // Only position 3 puts a credit-card drawable on the left of description2, and
                    // every other position clears all four drawables.
                    description2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tutorial_credit_card,0,0,0);
                    description3.setText(R.string.tutorial_description3_page4);
                    break;
                case 4:
                    title.setText(R.string.tutorial_title_page5);
                    imageView.setImageResource(R.drawable.tutorial_page5);
                    description1.setText(R.string.tutorial_description1_page5);
                    description2.setText(R.string.tutorial_description2_page5);
                    description2.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    // The style value read from an integer resource is applied on top of
                    // description2's current typeface. The call needs the fragment attached,
                    // because it reads resources through getActivity().
                    description2.setTypeface(description2.getTypeface(), getActivity().getResources().getInteger(R.integer.tutorial_description2_page5_style));
                    break;
            }

            // The inflated view is both added and returned, so isViewFromObject can match by
            // identity and destroyItem can cast the key back to a View for removal.
            container.addView(view);
            return view;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
