/*
 * Renders each DrawLotInfo as an editable row with a text field, a count field, and minus, plus
 * and delete controls, and writes edits straight back into the shared item objects. Every count
 * change goes through setCount, which stores the value, enables or disables the minus and plus
 * buttons for the range 1 to 9999, and asks the listener to recompute the total. getView inflates
 * a new row on every call, so the touch listeners record which field and row were tapped last in
 * flag, contentIndex and countIndex. The end of getView uses these fields to give focus back to
 * that field after the list is rebuilt. The adapter is also the selection action-mode callback for
 * both fields.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;

import java.util.List;

/**
 * 拼手气列表
 */
class ReadyDrawAdapter extends BaseAdapter implements ActionMode.Callback {

    private Context mContext;

    private List<DrawLotInfo> infos;
    private LayoutInflater mInflater;
    private AdapterListener listener;

    /**
     * infos is kept by reference, so after notifyDataSetChanged the rows follow the caller's list.
     */
    public ReadyDrawAdapter(Context mContext, List<DrawLotInfo> infos, AdapterListener listener) {
        this.mContext = mContext;
        this.infos = infos;
        this.mInflater = LayoutInflater.from(mContext);
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public DrawLotInfo getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder and a new view are made on every call and convertView is ignored, so the
        // watchers added below never pile up on a reused field.
        final Holder holder = new Holder();
        convertView = mInflater.inflate(R.layout.item_add_draw_lots, null);
        holder.deleteView = convertView.findViewById(R.id.deleteView);//删除图标
        holder.numberText = (TextView) convertView.findViewById(R.id.numberText);
        holder.titleText = (EditText) convertView.findViewById(R.id.titleText);
        holder.minusView = convertView.findViewById(R.id.minusView); // -
        holder.countText = (EditText) convertView.findViewById(R.id.countText);
        holder.addView = convertView.findViewById(R.id.addView);
        // Each field is tagged with its row position, and the watchers compare this tag with the
        // captured position before writing to info.
        holder.titleText.setTag(position); // title标签
        holder.deleteView.setTag(position); //删除按钮标签
        holder.countText.setTag(position); //拼份数标签
        convertView.setTag(holder);

        // The first two rows have no delete control, which keeps at least two items in the list.
        if (position <= 1) {
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.deleteView.setVisibility(View.VISIBLE);
        }

        final DrawLotInfo info = getItem(position);
        holder.numberText.setText((1 + position) + ")");
        holder.countText.setText(info.getCount());
        holder.titleText.setText(info.getContent() != null ? info.getContent() : "");

        // Runs setCount once so the buttons start in the right enabled state, which also triggers
        // a total recount.
        setCount(holder.minusView, holder.addView, info, info.getCount());

        holder.minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field loses focus before setText, then the count watcher runs, and setCount
                // is called again with the field's text.
                holder.countText.clearFocus();
                // From "5" this sets "4"; setCount disables the minus button once the value
                // reaches 1.
                holder.countText.setText(String.valueOf(Integer.valueOf(info.getCount()) - 1));
                setCount(holder.minusView, holder.addView, info, holder.countText.getText().toString());
            }
        });
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.countText.clearFocus();
                holder.countText.setText(String.valueOf(Integer.valueOf(info.getCount()) + 1));
                setCount(holder.minusView, holder.addView, info, holder.countText.getText().toString());
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The delete tag holds this row's position, which the activity removes from
                    // its list.
                    listener.deleteItem((Integer) holder.deleteView.getTag());
                }
            }
        });

        holder.titleText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up records the target, as title field (flag 1) at this row;
                // returning false lets the field handle the touch as usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    flag = 1;
                    contentIndex = position;
                }
                return false;
            }
        });
        // Both fields hand their text-selection action mode to this adapter.
        holder.titleText.setCustomSelectionActionModeCallback(this);
        holder.countText.setCustomSelectionActionModeCallback(this);

        holder.countText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Records the count field (flag 2) at this row as the one to refocus after a
                    // rebuild.
                    flag = 2;
                    countIndex = position;
                }
                return false;
            }
        });

        holder.titleText.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //对应的输入框和代理类对应的的位置一致
                if (position == (Integer) holder.titleText.getTag()) {
                    // The title is stored on every change, including when it is cleared to an
                    // empty string, which sendClick then skips.
                    info.setContent(s.toString());
                }
            }
        });


        holder.countText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //对应的输入框和代理类对应的的位置一致
                if (position == (Integer) holder.countText.getTag()) {
                    int selectionStart = holder.countText.getSelectionStart();
                    int selectionEnd = holder.countText.getSelectionEnd();

                    // For example, typing a fifth digit at the end of "9999" gives "99999", and
                    // deleting the character before the cursor turns it back into "9999", which is
                    // then stored.
                    if (s.length() > 1 && !s.toString().matches("^[0-9]{1,4}$")) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = s.length();
                        info.setCount(s.toString());
                        holder.countText.setSelection(tempSelection);
                        holder.countText.setTextKeepState(s);
                    } else if (s.length() == 1 && "0".equals(s.toString())) {
                        // A lone "0" becomes "1"; setTextKeepState fires this watcher again with
                        // "1", which then takes the final branch.
                        info.setCount("1");
                        holder.countText.setTextKeepState("1");
                        holder.countText.setSelection(1);
                    } else if (!s.toString().matches("^[0-9]{1,4}$")) {
                        // An empty field counts as its hint, 1.
                        info.setCount("1");
                    } else {
                        // One to four digits are stored as typed, so "12" becomes a count of 12.
                        info.setCount(s.toString());
                    }

                    // Refreshes the buttons and the total with whatever count the branch above
                    // stored in info.
                    setCount(holder.minusView, holder.addView, info, info.getCount());
                }
            }
        });

        // Both fields lose focus first, then only the field recorded by the last tap, and only in
        // its own row, asks for focus again with the cursor at the end of its text.
        holder.titleText.clearFocus();
        holder.countText.clearFocus();
        switch (flag) {
            case 1:
                if (contentIndex != -1 && contentIndex == position) {
                    holder.titleText.requestFocus();
                    holder.titleText.setSelection(holder.titleText.getText().length());
                }
                break;
            case 2:
                if (countIndex != -1 && countIndex == position) {
                    holder.countText.requestFocus();
                    holder.countText.setSelection(holder.countText.getText().length());
                }
                break;
            default:

                break;
        }

        return convertView;
    }

    /**
     * Row of the last tapped title field, and countIndex likewise for the count field; both are -1
     * until a tap.
     */
    int contentIndex = -1;
    int countIndex = -1;
    /**
     * 1 means title and 2 means count, with -1 before any tap; the switch at the end of getView
     * uses it to pick which index to check.
     */
    int flag = -1;

    class Holder {
        View deleteView;
        TextView numberText;
        EditText titleText;
        View minusView;
        EditText countText;
        View addView;
    }

    /**
     * count must parse as an integer, because Integer.valueOf throws otherwise; minus is enabled
     * above 1 and plus below 9999, so "1" disables minus and "9999" disables plus.
     */
    private void setCount(View minusView, View addView, DrawLotInfo info, String count) {
        info.setCount(count);
        if (Integer.valueOf(count) > 1) {
            minusView.setEnabled(true);
        } else {
            minusView.setEnabled(false);
        }

        if (Integer.valueOf(count) < 9999) {
            addView.setEnabled(true);
        } else {
            addView.setEnabled(false);
        }

        if (listener != null) {
            listener.count();
        }
    }

    /**
     * Implemented by the hosting screen: deleteItem removes a row, and count recomputes the total
     * shown outside the list.
     */
    public interface AdapterListener {

        /**
         * 删除项
         *
         * @param position
         */
        void deleteItem(int position);

        /**
         * 统计结果
         */
        void count();
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false cancels the action mode, so no selection menu opens for either field.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }
}
