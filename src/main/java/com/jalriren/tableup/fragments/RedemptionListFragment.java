/*
 * Shows the current user's reward redemptions in a three-page pager where the code, not a swipe,
 * picks the page shown: page 0 holds the redemption list, page 1 a login prompt and page 2 an
 * empty-list message. onCreate builds the adapter, onViewCreated attaches it, and each onResume
 * rereads the current user; without a user id it shows page 1, otherwise it starts
 * LongRunningGetRedemptions. That task fills the shared redemptions field on a background thread,
 * and on success showRewards chooses page 0 or 2 on the main thread. The adapter reads the same
 * user and list state when it builds each page.
 */
package com.jalriren.tableup.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalriren.tableup.LoginActivity;
import com.jalriren.tableup.MainActivity;
import com.jalriren.tableup.NoSwipeViewPager;
import com.jalriren.tableup.R;
import com.jalriren.tableup.adapters.RedemptionAdapter;
import com.jalriren.tableup.models.RewardRedemption;
import com.jalriren.tableup.models.User;
import com.jalriren.tableup.models.wrappers.RedemptionListWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RedemptionListFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Kept in a field so onPreExecute can close an earlier dialog before making a new one, and
     * onDestroy can close one still showing if the fragment goes away before the task ends.
     */
    private ProgressDialog progressDialog;
    private RecyclerView recList;
    /**
     * Written by the background task and read by showRewards and the pager adapter; it stays null
     * until the first successful fetch, and both readers treat null like an empty list.
     */
    private List<RewardRedemption> redemptions;
    private NoSwipeViewPager mViewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Reloaded in onCreate and again in every onResume, so a login done in another activity is
     * seen when the user comes back here.
     */
    private User mCurrentUser;


    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static RedemptionListFragment newInstance(int sectionNumber) {
        // The section number travels in the arguments so that onAttach can hand it to the host
        // activity.
        RedemptionListFragment fragment = new RedemptionListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public RedemptionListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_redemption_list, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentUser = User.getCurrentUser(getActivity());
        pagerAdapter = new ViewPagerAdapter();
    }


    /**
     * The host is cast to MainActivity, so this fragment only works inside that activity, and
     * getArguments() must hold the section number that newInstance stores.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreate, so pagerAdapter already exists; once it is set, the pager asks it
        // to build its pages.
        mViewPager = (NoSwipeViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mCurrentUser = User.getCurrentUser(getActivity());
        // A user object with a null id counts as logged out, the same test the adapter uses to
        // choose page 1.
        if (mCurrentUser == null || mCurrentUser.getUserId() == null) {
            mViewPager.setCurrentItem(1);
        } else {
            // A new task starts on every resume, so returning to this screen fetches the
            // redemptions again.
            new LongRunningGetRedemptions().execute();
        }
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void setupLoginView(View view) {

        Button loginButton = (Button) view.findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(newIntent);
            }

        });

    }

    private void setupEmptyView(View view) {
        TextView emptyMessageTextView = (TextView) view.findViewById(R.id.emptyTextView);
        emptyMessageTextView.setText("You have not earned any points");
    }

    private void setupListView(View view) {
        // recList exists only after page 0 has been instantiated; showRewards pages to 0 first,
        // so that it sets the adapter on the list of the page now shown.
        recList = (RecyclerView) view.findViewById(R.id.restaurantListCardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

    }


    private void showRewards() {
        // Null and empty lists both lead to page 2. For example, a fetch that returns three
        // redemptions shows page 0 with three rows, and one that returns an empty list shows page
        // 2.
        if (redemptions != null && redemptions.size() > 0) {
            RedemptionAdapter adapter = new RedemptionAdapter(redemptions, getActivity());
            mViewPager.setCurrentItem(0);
            recList.setAdapter(adapter);
        } else {
            mViewPager.setCurrentItem(2);
        }


    }


    private class LongRunningGetRedemptions extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Void... params) {
            Map<String, String> vars = new HashMap<String, String>();

            // The endpoint joins two string resources and a fixed path; userId, an offset of 0 and
            // the group id are then added as query parameters.
            String urlString = getString(R.string.api_url_base) + getString(R.string.api_url_prefix) + "/rewardCheckInMobileAPI/getRewardRedemptionsForUser";

            RestTemplate restTemplate = new RestTemplate();
            UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(urlString);

            builder.queryParam("userId", mCurrentUser.getUserId());
            builder.queryParam("offset", 0);
            builder.queryParam("groupId", getString(R.string.group_id));


            RedemptionListWrapper redemptionWrapper = null;
            // Adds Jackson so the JSON response body can be turned into a RedemptionListWrapper.
            restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
            try {
                // vars is empty because the URI is already fully built. Any exception here,
                // including an HTTP error status or a parse failure, is printed and reported as
                // false.
                redemptionWrapper = restTemplate.getForObject(builder.build().toUriString(), RedemptionListWrapper.class, vars);
                if (redemptionWrapper != null) {
                    // Set on the background thread; the main thread reads it in onPostExecute,
                    // which runs after this method returns.
                    redemptions = redemptionWrapper.getRewardRedemptions();
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog != null)
                progressDialog.dismiss();
            // onPreExecute runs on the main thread before doInBackground, so the dialog shows for
            // the whole fetch.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Fetching Redemptions...");
            if (progressDialog != null)
                progressDialog.show();
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // On false the page is not changed, so the screen keeps whatever page the adapter or
            // an earlier run chose.
            if (result) {
                showRewards();
            }
        }


    }

    class ViewPagerAdapter extends PagerAdapter {


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each branch inflates its page, adds it to the container and selects it when the user
            // and list state match that page, so a page built after the state is known still comes
            // up as the shown one.
            if (position == 0) {
                View itemView = getActivity().getLayoutInflater().inflate(R.layout.reward_list_layout, container, false);
                setupListView(itemView);
                container.addView(itemView);
                if (mCurrentUser != null && mCurrentUser.getUserId() != null && redemptions != null && redemptions.size() > 0) {
                    ((ViewPager) container).setCurrentItem(position);
                }
                return itemView;
            } else if (position == 1) {
                View itemView = getActivity().getLayoutInflater().inflate(R.layout.need_login_layout, container, false);
                setupLoginView(itemView);
                container.addView(itemView);
                if (mCurrentUser == null || mCurrentUser.getUserId() == null) {
                    ((ViewPager) container).setCurrentItem(position);
                }
                return itemView;
            } else {
                View itemView = getActivity().getLayoutInflater().inflate(R.layout.empty_list_layout, container, false);
                setupEmptyView(itemView);
                container.addView(itemView);
                if (mCurrentUser != null && mCurrentUser.getUserId() != null && (redemptions == null || redemptions.size() == 0)) {
                    ((ViewPager) container).setCurrentItem(position);
                }
                return itemView;
            }
        }

        @Override
        public int getCount() {
            // Three fixed pages: list, login prompt and empty message.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated view itself, as instantiateItem returns it, so an
            // identity test is enough.
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added to the container.
            container.removeView((View) object);
        }
    }


}
