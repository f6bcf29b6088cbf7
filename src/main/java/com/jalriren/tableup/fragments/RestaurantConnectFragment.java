/*
 * Builds a restaurant's connect screen: a background photo and a list of actions, made from the
 * restaurant's optional links and flags, where each action opens a web page or another activity.
 * onCreate takes the restaurant from newInstance or, failing that, from the host intent, and keeps
 * the instance across configuration changes. onCreateView fills two lists: connects holds the row
 * labels and connectUrls the web addresses of the link rows only, added in the same order. The
 * click handler matches a tapped row by its label, and for link rows turns its position into an
 * index into connectUrls. The host activity must implement OnFragmentInteractionListener.
 */
package com.jalriren.tableup.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.koushikdutta.ion.Ion;
import com.jalriren.tableup.FeedbackActivity;
import com.jalriren.tableup.GiftCardActivity;
import com.jalriren.tableup.GuestPreferencesActivity;
import com.jalriren.tableup.R;
import com.jalriren.tableup.WebActivity;
import com.jalriren.tableup.models.Restaurant;
import com.jalriren.tableup.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link RestaurantConnectFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 *
 */
public class RestaurantConnectFragment extends Fragment {

    /**
     * Set from the host in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private Restaurant restaurant;
    Context context;
    private ListView connectListView;
    /**
     * Rebuilt in each onCreateView; it holds one address per link row, in the order those rows
     * appear in the list.
     */
    private List<String> connectUrls;
    public RestaurantConnectFragment() {
        // Required empty public constructor
    }

    /**
     * The restaurant is kept in a field rather than in the arguments; setRetainInstance in
     * onCreate keeps this instance, and so the field, through configuration changes. An instance
     * the system recreates takes it from the host's "restaurant" extra in onCreate.
     */
    public static RestaurantConnectFragment newInstance(Restaurant restaurant){
        RestaurantConnectFragment fragment = new RestaurantConnectFragment();
        fragment.restaurant = restaurant;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here and again in onCreateView, because a retained instance can outlive the
        // activity it was created for.
        context = getActivity();
        if (restaurant == null)
            restaurant = (Restaurant) getActivity().getIntent().getSerializableExtra("restaurant");
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_restaurant_connect, container, false);
        // A retained instance outlives its first activity, so the context is taken again here.
        context = getActivity();
        // Final so the click listener below can read it; a row's position in the list equals its
        // index here.
        final List<String> connects = new ArrayList<String>();
        connectUrls = new ArrayList<String>();

        ImageView backgroundImage = (ImageView)view.findViewById(R.id.backgroundImageView);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // Ion loads the photo asynchronously and shows the placeholder drawable until it arrives.
        if (restaurant != null)
            Ion.with(backgroundImage).placeholder(R.drawable.placeholder).load(restaurant.getBackgroundPhotoURL());

        // When present, the feedback row is always first and has no entry in connectUrls, which is
        // why the click handler subtracts one from the position.
        if(restaurant.getIsFeedbackEnabled()){
            connects.add("Leave Feedback");
        }

        if (restaurant.getFacebookURL() != null && restaurant.getFacebookURL().length() > 0) {
            connects.add("Facebook");
            // The stored link has no scheme, so each branch adds one: https for some services and
            // http for others.
            connectUrls.add("https://" + restaurant.getFacebookURL());
        }

        if (restaurant.getTwitterUserName() != null && restaurant.getTwitterUserName().length() > 0) {
            connects.add("Twitter");
            connectUrls.add("https://twitter.com/" + restaurant.getTwitterUserName());
        }

        if (restaurant.getInstagram() != null && restaurant.getInstagram().length() > 0) {
            connects.add("Instagram");
            connectUrls.add("https://instagram.com/"  + restaurant.getInstagram());

        }


        if (restaurant.getUntappdURL() != null && restaurant.getUntappdURL().length() > 0) {
            connects.add("Untappd");
            connectUrls.add("http://" + restaurant.getUntappdURL());
        }

        if (restaurant.getBeermenusURL() != null && restaurant.getBeermenusURL().length() > 0) {
            connects.add("BeerMenus");
            connectUrls.add("https://" + restaurant.getBeermenusURL());
        }

        if (restaurant.getFoursquareURL() != null && restaurant.getFoursquareURL().length() > 0) {
            connects.add("Foursquare");
            connectUrls.add("http://" + restaurant.getFoursquareURL());
        }

        if (restaurant.getGoingOutURL() != null && restaurant.getGoingOutURL().length() > 0) {
            connects.add("Going Out");
            connectUrls.add("http://" + restaurant.getGoingOutURL());
        }

        if (restaurant.getRestaurantEventsURL() != null && restaurant.getRestaurantEventsURL().length() > 0) {
            connects.add("Restaurant Events");
            connectUrls.add("http://" + restaurant.getRestaurantEventsURL());
        }

        if (restaurant.getGiftCardLink() != null && restaurant.getGiftCardLink().length() > 0) {
            connects.add("Purchase Gift Cards");
            connectUrls.add("http://" + restaurant.getGiftCardLink());
        }

        // This row and the optional gift-card row come after every link row and have no entry in
        // connectUrls; the click handler matches both by label before any URL lookup.
        connects.add("Add Your Preferences");


        // Shown only when the flag is true; a null flag counts as false.
        if(restaurant.getIsGiftCardIntegrated() != null && restaurant.getIsGiftCardIntegrated()){
            connects.add("Link My Gift Cards");
        }


        connectListView = (ListView)view.findViewById(R.id.connectListView);
        ArrayAdapter<String> connectsAdapter =
                new ArrayAdapter<String>(
                        context,
                        android.R.layout.simple_list_item_1,
                        connects );
        // simple_list_item_1 shows each label as a single line of text.
        connectListView.setAdapter(connectsAdapter);

        connectListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView,
                                    int position, long id)
            {
                // The label picks the action; the position is used only to index connectUrls.
                String connectName = connects.get(position);

                if(connectName.equals("Leave Feedback")){
                    if(restaurant.getFeedBackFormLink() != null && restaurant.getFeedBackFormLink().length() > 0){
                        Intent newIntent = new Intent(context, WebActivity.class);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        newIntent.putExtra("url", "http://" + restaurant.getFeedBackFormLink());
                        startActivity(newIntent);
                    }else {
                        Intent newIntent = new Intent(context, FeedbackActivity.class);
                        newIntent.putExtra("restaurant", restaurant);
                        startActivityForResult(newIntent, 1);
                    }

                }else if(connectName.equals("Add Your Preferences")){

                    // Logged in means a current user with a non-null id; otherwise a dialog
                    // explains that login is needed and nothing else opens.
                    if(User.getCurrentUser(context) != null && User.getCurrentUser(context).getUserId() != null){
                        Intent newIntent = new Intent(context, GuestPreferencesActivity.class);
                        newIntent.putExtra("restaurant", restaurant);
                        startActivityForResult(newIntent, 1);

                    }else{
                        // The OK button only closes the dialog.
                        new AlertDialog.Builder(context)
                                .setTitle("Login")
                                .setMessage("You must be logged in to leave preferences for a restaurant.  Please login and come back to leave preferences.")

                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                }else if(connectName.equals("Link My Gift Cards")){
                    if(User.getCurrentUser(context) != null && User.getCurrentUser(context).getUserId() != null){
                        Intent newIntent = new Intent(context, GiftCardActivity.class);
                        newIntent.putExtra("restaurant", restaurant);
                        startActivityForResult(newIntent, 1);
                    }else{
                        new AlertDialog.Builder(context)
                                .setTitle("Login")
                                .setMessage("You must be logged in to add gift cards for a restaurant.  Please login and come back to add gift cards.")

                                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                }
                else {
                    String url;
                    if (restaurant.getIsFeedbackEnabled()) {
                        // For example, with feedback on and Facebook and Twitter set, the rows are
                        // Leave Feedback (0), Facebook (1) and Twitter (2); tapping Twitter gives
                        // position 2, so index 1 of connectUrls, the Twitter address.
                        url = connectUrls.get(position - 1);
                    } else {
                        url = connectUrls.get(position);
                    }

                    Intent newIntent = new Intent(context, WebActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP means that if WebActivity is already in the task,
                    // the activities above it are closed and it gets the new URL, rather than
                    // another copy being stacked.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.putExtra("url", url);
                    startActivity(newIntent);

                }


            }

        });


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at once with a clear message if the host does not implement the listener
            // interface.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to an activity it is no longer attached to.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the host to rebuild its options menu for this screen; the null check covers a
        // fragment that is no longer attached.
        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
