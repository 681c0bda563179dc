/*
 * Shows the members of one space as a list and returns the member the user taps to the caller. The
 * SPACE_ID extra is parsed as a long. onCreate installs an empty adapter and then starts
 * getSpaceMembers, which fetches the member array asynchronously. The adapter drops the member
 * whose id matches the USER_ID extra and redraws. Tapping a row's check button puts that member
 * into the launching intent as "checkedItem", sets RESULT_OK and finishes.
 */
package com.dalveto.xiaoquan.space.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.utils.HubRequestHelper;
import com.dalveto.xiaoquan.utils.ImageUtil;
import com.dalveto.xiaoquan.utils.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class AtMemberListActivity extends BaseActivity {

  private ListView atListV;
  private MemberAdapter memberAdapter;
  private Long spaceId;
  private String userId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_at_member_listctivity);
    // Long.parseLong throws NumberFormatException when SPACE_ID is absent or not numeric, so
    // callers must always pass it as a digit string.
    spaceId = Long.parseLong(getIntent().getStringExtra("SPACE_ID"));
    // USER_ID may be absent; a null value makes setMembers keep every member.
    userId = getIntent().getStringExtra("USER_ID");
    initView();
    createActionBar().createLeftBtn().createMainTitle("圈子成员");
    // The adapter starts with an empty array, so the list shows no rows until the request answers.
    memberAdapter = new MemberAdapter(this);
    atListV.setAdapter(memberAdapter);
    getSpaceMembers();
  }


  private void initView() {
    atListV = (ListView) findViewById(R.id.at_member_list);
  }

  private void getSpaceMembers() {
    HubRequestHelper.getIMSpaceMemberList(this, spaceId, new HubRequestHelper.OnDataBack<JSONObject>() {
      @Override
      public void onData(@NonNull JSONObject pData) {
        // The "spaceList" array is converted to QXMember[] and filtered by setMembers before
        // notifyDataSetChanged redraws the rows.
        memberAdapter.setMembers(JSON.toJavaObject(pData.getJSONArray("spaceList"), QXMember[].class));
        memberAdapter.notifyDataSetChanged();
      }

      @Override
      public void onFail(String code) {
        // On failure the code is shown as a toast and the adapter keeps whatever members it
        // already had.
        ToastHelper.show(AtMemberListActivity.this, code);
      }
    });
  }

  /**
   * Maps the type codes "1", "2" and "3" to Chinese labels; any other code is returned unchanged,
   * e.g. "4" gives "4".
   */
  private String transType(String type) {
    String n = "";
    switch (type) {
      case "1":
        n = "普通成员";
        break;
      case "2":
        n = "圈主";
        break;
      case "3":
        n = "管理员";
        break;
      default:
        n += type;
        break;
    }
    return n;
  }

  class MemberAdapter extends BaseAdapter {

    private ViewHolder holder;
    private final LayoutInflater mInflater;

    QXMember[] members;

    /**
     * Ids are compared as strings by concatenating with "". If several members match, the loop
     * keeps the last match, and only that one is removed.
     */
    public void setMembers(QXMember[] members) {
      if (userId == null) {
        this.members = members;
      } else {
        // leave out the member whose id matches the given user id
        int index = -1;
        for (int i = 0; i < members.length; i++) {
          if (("" + members[i].getId()).equals(userId)) {
            index = i;
          }
        }
        if (index < 0) {
          this.members = members;
          return;
        }
        // Example: with 4 members and a match at index 1, the new array has length 3. The first
        // copy moves element 0. The second moves elements 2..3 into positions 1..2.
        QXMember[] m_members = new QXMember[members.length - 1];
        System.arraycopy(members, 0, m_members, 0, index);
        System.arraycopy(members, index+1, m_members, index, m_members.length - index);
        this.members = m_members;
      }
    }

    public MemberAdapter(Context c) {
      mInflater = LayoutInflater.from(c);
      // An empty array rather than null lets getCount return 0 before any data arrives.
      members = new QXMember[0];
    }

    @Override
    public int getCount() {
      return members.length;
    }

    @Override
    public QXMember getItem(int position) {
      return members[position];
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the row id; ids are not stable across a setMembers call.
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View view = null;
      if (getCount() >= 1) {
        QXMember item = getItem(position);
        // Views are inflated only for new rows. The looked-up children are cached in the tag and
        // reused when ListView recycles convertView.
        if (convertView == null) {
          convertView = mInflater.inflate(R.layout.member_setting_list_item, null);
          holder = new ViewHolder();
          holder.image = (CircleImageView) convertView.findViewById(R.id.circle_item_image);
          holder.memberName = (TextView) convertView.findViewById(R.id.circle_name);
          holder.userTypeView = convertView.findViewById(R.id.userTypeView);
          holder.userTypeText = (TextView) convertView.findViewById(R.id.userTypeText);
          holder.checkBtn = (ImageView) convertView.findViewById(R.id.member_option);
          convertView.setTag(holder);
        } else {
          holder = (ViewHolder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(item.getPhoto(), holder.image, ImageUtil.options);
        // isSelect equal to 1 picks the selected drawable; every other value shows the unselected
        // one.
        if (item.getIsSelect() == 1) {
          holder.checkBtn.setImageResource(R.drawable.xuanzhong);
        } else {
          holder.checkBtn.setImageResource(R.drawable.weixuanzhong);
        }
        holder.memberName.setText(getItem(position).getName());
        // The listener is recreated on each bind so that it captures this row's current position
        // rather than the position of the recycled view.
        holder.checkBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            QXMember item = getItem(position);
            // The intent that started the activity is reused as the result, so the caller gets its
            // own extras back plus "checkedItem". This putExtra overload needs QXMember to be
            // Serializable or Parcelable.
            Intent intent = getIntent();
            intent.putExtra("checkedItem", item);
            setResult(RESULT_OK, intent);
            finish();
          }
        });
        view = convertView;
      }
      return view;
    }

    class ViewHolder {

      CircleImageView image;
      TextView memberName;
      View userTypeView;
      TextView userTypeText;
      ImageView checkBtn;
    }

  }

}
