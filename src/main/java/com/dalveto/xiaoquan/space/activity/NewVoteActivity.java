/*
 * Builds a vote draft, with a title, a multi-choice flag, an anonymity flag and a growing list of
 * option fields, and returns it to the caller as the "vote" extra. If the intent brings a vote,
 * its title, flags and options prefill the form; otherwise three empty option rows appear.
 * Touching the last option row appends another row. Confirming checks for a title and at least two
 * non-blank options before the result is set. itemList and the children of change_view grow
 * together, one entry per row, and the confirm and back checks rely on that shared index.
 */
package com.dalveto.xiaoquan.space.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXVote;
import com.dalveto.xiaoquan.model.QXVoteOption;

import java.util.ArrayList;
import java.util.List;

public class NewVoteActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout change_view;
    /**
     * Holds one label per option row, in the same order as change_view's children; only its size
     * and indices are used when reading the rows back.
     */
    public List<String> itemList = new ArrayList<>();
    private EditText header;
    /**
     * The button's selected state is the flag itself; it is toggled in onClick and read as 1 or 0
     * on confirm.
     */
    private ImageButton allow_m, allow_a;
    /**
     * Null means a new vote; otherwise the passed-in vote is edited and returned as the same
     * object.
     */
    private QXVote mVote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_vote);
        createActionBar().createLeftBtn()
                .createMainTitle("发起投票")
                .createRightMainBtn("确定");
        initView();
    }

    private void initView() {
        allow_m = (ImageButton) findViewById(R.id.alow_muti);
        allow_a = (ImageButton) findViewById(R.id.alow_anony);
        allow_m.setOnClickListener(this);
        allow_a.setOnClickListener(this);
        header = (EditText) findViewById(R.id.title_edit);
        change_view = (LinearLayout) findViewById(R.id.change_view);
        setData();
    }

    private void setData() {
        // The "vote" extra switches between edit mode and new mode.
        mVote = (QXVote) getIntent().getSerializableExtra("vote");
        if (mVote != null) {
            header.setText(mVote.getName());
            if (mVote.getIsAnonymous() == 1) {
                allow_a.setSelected(true);
            } else {
                allow_a.setSelected(false);
            }
            if (mVote.getIsMultiple() == 1) {
                allow_m.setSelected(true);
            } else {
                allow_m.setSelected(false);
            }
            initAddView();
        } else {
            initEmptyList();
        }

    }

    private void initEmptyList() {
        for (int i = 0; i < 3; i++) {
            addOneView(i);
        }
    }

    private void initAddView() {
        // One row per existing option; with zero options no rows are created, and growth starts
        // only once a row exists.
        for (int i = 0; i < mVote.getOptions().size(); i++) {
            addOneView(i);
        }
    }

    /**
     * Adds the itemList entry and the view together, keeping index i equal to the row's child
     * position in change_view.
     */
    private void addOneView(final int i) {
        itemList.add("选项" + (i + 1));
        View parent = getLayoutInflater().inflate(R.layout.new_vote_item_layout, null);
        TextView title = (TextView) parent.findViewById(R.id.vote_item_title);
        EditText text = (EditText) parent.findViewById(R.id.vote_item_text);
        title.setText("选项" + (i + 1));
        if (mVote == null) {
            text.setHint("请输入项目");
        } else {
            // In edit mode, rows added beyond the existing options start with no text and no hint.
            if (i < mVote.getOptions().size()) {
                text.setText(mVote.getOptions().get(i).getName());
            }
        }
        // touching the last option appends another empty one
        text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Only the current last row grows the list. With three rows, touching row
                        // index 2 adds a fourth row labelled 选项4; touching it again does nothing,
                        // because it is no longer the last.
                        if (i == itemList.size() - 1) {
                            addOneView(itemList.size());
                        }
                        break;

                    default:
                        break;
                }
                // Returning false lets the EditText still take focus and place the cursor.
                return false;
            }
        });
        change_view.addView(parent);
    }

    @Override
    protected void barRightClick() {
        if (header.getText().toString().isEmpty()) {
            Toast.makeText(this, "投票标题不能为空!", Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<QXVoteOption> options = new ArrayList<QXVoteOption>();
            for (int i = 0; i < itemList.size(); i++) {
                // Relies on child i of change_view being option row i, kept true by addOneView.
                View child = change_view.getChildAt(i);
                EditText text = (EditText) child.findViewById(R.id.vote_item_text);
                String itemText = text.getText().toString();
                // Blank rows are skipped, so "A", "", "B" yields two options and passes the check
                // below.
                if (!itemText.equals("")) {
                    QXVoteOption option = new QXVoteOption();
                    option.setName(itemText);
                    options.add(option);
                }

            }
            if (options.size() < 2) {
                Toast.makeText(this, "选项不能少于2项", Toast.LENGTH_SHORT).show();
            } else {
                Intent resultI = new Intent();
                // When editing, the original object is updated in place, so any fields the form
                // does not touch are returned unchanged.
                if (mVote == null) {
                    mVote = new QXVote();
                }
                mVote.setName(header.getText().toString());
                mVote.setIsAnonymous(allow_a.isSelected() ? 1 : 0);
                mVote.setIsMultiple(allow_m.isSelected() ? 1 : 0);
                // The filtered list replaces all earlier options, so an option that was cleared is
                // removed.
                mVote.setOptions(options);
                resultI.putExtra("vote", mVote);
                setResult(RESULT_OK, resultI);
                finish();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alow_muti:
                allow_m.setSelected(allow_m.isSelected() ? false : true);
                break;
            case R.id.alow_anony:
                allow_a.setSelected(allow_a.isSelected() ? false : true);
                break;
        }
    }

    private boolean hasInput() {
        // The draft counts as started if the title has text or any option row has text.
        return !TextUtils.isEmpty(header.getText().toString()) || isEditIsempty();
    }

    @Override
    protected boolean shouldBack() {
        // Returning false keeps the activity open; the dialog's positive button finishes it, and
        // the negative button just closes the dialog.
        if (hasInput()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("提示");
            alert.setMessage("是否放弃发布？填写的内容将不做保存");
            alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NewVoteActivity.this.finish();
                }
            });
            alert.setNegativeButton("否", null)
                    .show();

            return false;
        } else {
            return true;
        }
    }

    // returns true when any option field has text
    private boolean isEditIsempty() {
        for (int i = 0; i < itemList.size(); i++) {
            View child = change_view.getChildAt(i);
            EditText text = (EditText) child.findViewById(R.id.vote_item_text);
            String itemText = text.getText().toString();
            if (!itemText.equals("")) {
                return true;
            }

        }
        return false;
    }
}
