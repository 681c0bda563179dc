/*
 * Shows a fixed list of twelve placeholder message rows and sends taps on them to other screens.
 * onAttach fills megList before the view exists, so MessageAdapter, created in onViewCreated, can
 * report its row count. getView picks one of three row layouts by position and stores a type
 * string on each row's item_message_LinearLayout. A tap opens MessageActivity or
 * RemindNoticeActivity depending on whether the position is even or odd. A long press reads the
 * stored type string back to choose which actions its dialog lists, and choosing an action only
 * redraws the list.
 */
package com.dalveto.xiaoquan.notice.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.notice.activity.MessageActivity;
import com.dalveto.xiaoquan.notice.activity.RemindNoticeActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MessageTabFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MessageTabFragment extends Fragment {
    private static final String TAG = ".MessageTabFragment";

    /**
     * Bundle keys under which newInstance stores its two strings; onCreate looks up the same keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Backing data for MessageAdapter; getView draws nothing from it, so in practice only its size
     * counts, and getItem hands back an empty string.
     */
    private List<String> megList;

    private OnFragmentInteractionListener mListener;

    private MessageAdapter mAdapter;

    public MessageTabFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MessageTabFragment.
     */
    public static MessageTabFragment newInstance(String param1, String param2) {
        // Builds the fragment through the no-argument constructor and passes the values as
        // arguments, which the framework keeps when it recreates the fragment.
        MessageTabFragment fragment = new MessageTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message, container,
                false);
    }

    /**
     * Forwards a Uri to the host listener; nothing happens while mListener is null, which it is
     * again after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView message_ListView = (ListView) view
                .findViewById(R.id.message_ListView);
        // Kept in a field so the dialog's click handler further down can call notifyDataSetChanged
        // on it.
        mAdapter = new MessageAdapter();

        message_ListView.setAdapter(mAdapter);
        message_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Holds the latest intent; each click overwrites it before starting the activity.
            Intent mIntent;

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Even positions (0, 2, 4, ...) open MessageActivity and odd ones open
                // RemindNoticeActivity, each logged as its own analytics event. For example,
                // position 1, the listview_item_message row, opens RemindNoticeActivity.
                if ((position & 1) == 0) {
                    MobclickAgent.onEvent(getActivity(), "msg_notice2");
                    mIntent = new Intent(getActivity(), MessageActivity.class);
                } else {
                    MobclickAgent.onEvent(getActivity(), "msg_notice1");
                    mIntent = new Intent(getActivity(),
                            RemindNoticeActivity.class);
                }
                startActivity(mIntent);
            }
        });
        message_ListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        // Reads back the type string getView stored on this row. A tag of "1"
                        // offers only a delete entry, while any other non-empty value offers
                        // accept, reject and delete; position 2 stores "3" and so gets all three.
                        LinearLayout item_message_LinearLayout = (LinearLayout) view
                                .findViewById(R.id.item_message_LinearLayout);
                        String type = (String) item_message_LinearLayout
                                .getTag();
                        // Stays null when the row carries no tag or an empty one.
                        String[] items = null;
                        if (type != null && !type.equals("")) {
                            if (type.equals("1")) {
                                items = new String[]{"删除"};
                            } else {
                                items = new String[]{"接受", "拒绝", "删除"};
                            }
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        ListAdapter ListAdapter = new ArrayAdapter<String>(
                                getActivity(), R.layout.list_dialog_item, items);
                        builder.setAdapter(ListAdapter,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Whatever entry is chosen, the list is only redrawn; no
                                        // data in megList changes.
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                        builder.show();
                        // Returning true consumes the long press.
                        return true;
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rebuilt on every attach, so the list holds exactly twelve empty strings and getCount
        // returns 12.
        megList = new ArrayList<>();

        for (int i = 0; i < 12; i++) {
            megList.add("");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return megList.size();
        }

        @Override
        public Object getItem(int position) {
            return megList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Chooses the layout by position. Position 1 uses listview_item_message and tags "1",
         * position 2 uses listview_item_message2 and tags "3", and every other position uses
         * listview_item_message3 and tags "1". With 12 rows, ten of them use the third layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (position) {
                case 1:
                    Holder holder = null;
                    // The adapter declares a single view type, so a recycled convertView may come
                    // from a different layout. The instanceof check on its holder tag makes such a
                    // view get replaced by a fresh inflation instead of being reused.
                    if (convertView != null
                            && convertView.getTag() instanceof Holder) {
                        holder = (Holder) convertView.getTag();
                    } else {
                        holder = new Holder();
                        convertView = LayoutInflater.from(getActivity())
                                .inflate(R.layout.listview_item_message, parent,
                                        false);
                        holder.item_message_LinearLayout = (LinearLayout) convertView
                                .findViewById(R.id.item_message_LinearLayout);
                        convertView.setTag(holder);
                    }
                    // The tag is set again on every bind, whether the view was reused or not,
                    // because the long-press handler reads it to build its menu.
                    holder.item_message_LinearLayout.setTag("1");
                    break;
                case 2:
                    Holder2 holder2 = null;
                    if (convertView != null
                            && convertView.getTag() instanceof Holder2) {
                        holder2 = (Holder2) convertView.getTag();
                    } else {
                        holder2 = new Holder2();
                        convertView = LayoutInflater.from(getActivity())
                                .inflate(R.layout.listview_item_message2,
                                        parent, false);
                        holder2.item_message_LinearLayout = (LinearLayout) convertView
                                .findViewById(R.id.item_message_LinearLayout);
                        convertView.setTag(holder2);
                    }
                    holder2.item_message_LinearLayout.setTag("3");
                    break;
                default:
                    Holder3 holder3 = null;
                    if (convertView != null
                            && convertView.getTag() instanceof Holder3) {
                        holder3 = (Holder3) convertView.getTag();
                    } else {
                        holder3 = new Holder3();
                        convertView = LayoutInflater.from(getActivity())
                                .inflate(R.layout.listview_item_message3, parent,
                                        false);
                        holder3.item_message_LinearLayout = (LinearLayout) convertView
                                .findViewById(R.id.item_message_LinearLayout);
                        convertView.setTag(holder3);
                    }

                    holder3.item_message_LinearLayout.setTag("1");
                    break;
            }
            return convertView;
        }

        /**
         * Holder, Holder2 and Holder3 have the same field; it is their distinct classes that
         * record which layout a recycled row was inflated from.
         */
        class Holder {
            LinearLayout item_message_LinearLayout;
        }

        class Holder2 {
            LinearLayout item_message_LinearLayout;
        }

        class Holder3 {
            LinearLayout item_message_LinearLayout;
        }
    }

}
