/*
 * Lists the accounts stored for one device id and lets a back image open or close the sliding
 * menu. onCreateView reads the id from the host activity's intent, asks HealthControl for a cursor
 * and hands it to TaskCursorAdapter, which builds a UserInfo from each row and fills a list item.
 * The fragment keeps the cursor in userCur and closes it in onDestroy.
 */
package com.dortemex.guardiancloud.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortemex.guardiancloud.R;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.model.UserInfo;
import com.dortemex.guardiancloud.util.ImageUtil;
import com.dortemex.slidingmenu.SlidingMenu;

public class FamilyMembersFragment extends Fragment {

    private static final String TAG = "MenuFragment";

    private ImageView backImageView;

    SlidingMenu mSlidingMenu;
    Cursor userCur;
    ListView mListView;
    private int mDid;
    private String mMemberName;

    /**
     * Must be called before the back image is tapped, since its click handler toggles this menu.
     */
    public void setSlidingMenu(SlidingMenu slidingMenu) {
        mSlidingMenu = slidingMenu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userCur != null) {
            userCur.close();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        // Falls back to 0 when the activity was started without a DEV_DID extra.
        mDid = intent.getIntExtra("DEV_DID", 0);
        mMemberName = intent.getStringExtra("MEMBER_KICKNAME");

        View rootView = inflater.inflate(R.layout.fragment_familymembers, null);
        backImageView = (ImageView) rootView.findViewById(R.id.menu_back_imageview);
        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSlidingMenu.toggle();
            }
        });
        mListView = (ListView) rootView.findViewById(R.id.listview);

        // This fragment owns the cursor; an earlier one is closed here and the last in onDestroy.
        if (userCur != null) {
            userCur.close();
        }
        userCur = HealthControl.getInstance().getUserInfoByImei(mDid);
        mListView.setAdapter(new TaskCursorAdapter(getActivity(), userCur));

        return rootView;
    }

    /**
     * Binds cursor rows to list items; the cursor it reads is the one held in userCur, and closing
     * it is left to the fragment.
     */
    class TaskCursorAdapter extends CursorAdapter {

        HealthControl hc = HealthControl.getInstance();
        private LayoutInflater mFactory;

        public TaskCursorAdapter(Context context, Cursor c) {
            super(context, c);
            mFactory = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView mDeviceTxt = (TextView) view.findViewById(R.id.device_img);
            TextView mWearerNameTxt = (TextView) view.findViewById(R.id.wearer_name);
            ImageView imgView = (ImageView) view.findViewById(R.id.wearer_img);

            // Each bind builds a fresh UserInfo from the cursor's current row.
            UserInfo userInfo = new UserInfo(cursor);
            mDeviceTxt.setText(userInfo.getUseraccount());
            // Rows of type 3 show the full name; every other type shows the name field.
            if (userInfo.getType() == 3) {
                mWearerNameTxt.setText(userInfo.getFullname());
            } else {
                mWearerNameTxt.setText(userInfo.getName());
            }
            // A null head value falls back to the bundled default picture; otherwise ImageUtil
            // loads that value into the row's image view.
            if (userInfo.getHead() != null) {
                ImageUtil.getInstance().loadImage(getActivity(), userInfo.getHead(), imgView);
            } else {
                imgView.setImageResource(R.drawable.default_man_img);
            }

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated against the parent without attaching, so the layout parameters in the item
            // XML are kept and the ListView adds the view itself.
            final View ret = mFactory.inflate(R.layout.family_member_list_item, parent, false);
            return ret;
        }
    }
}
