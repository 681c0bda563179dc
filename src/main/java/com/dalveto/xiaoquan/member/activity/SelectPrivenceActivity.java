/*
 * Shows the provinces of one country, which arrive as a serialized list in the "privence" extra,
 * and returns the one the user picks. A province without subdivisions is returned at once under
 * KEY_PRIENCE. Otherwise its cities are passed to SelectCityActvity for request 1003, and the city
 * that comes back is returned together with the province.
 */
package com.dalveto.xiaoquan.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalveto.xiaoquan.BaseActivity;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.member.adapter.SelectAreaAdapter;
import com.dalveto.xiaoquan.model.QXState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择省
 *
 */
public class SelectPrivenceActivity extends BaseActivity {

    private ListView mylistView;
    /**
     * Province names in the same order as mylist, so one index serves both.
     */
    private List<String> list = new ArrayList<>();
    private SelectAreaAdapter adapter;
    private List<QXState> mylist;
    /**
     * Province tapped before the city screen opened; it is used when that screen returns.
     */
    private String prience = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_arealist_layout);
        initView();
    }

    private void initView() {
        createActionBar().createLeftBtn().createMainTitle("地区");
        View view = View.inflate(this, R.layout.select_arealist_head_layout, null);
        mylistView = (ListView) findViewById(R.id.mylist);
        mylistView.addHeaderView(view);

        // Unchecked cast of the extra. When it is missing or empty no adapter is set, and only the
        // header shows.
        mylist = (List<QXState>) getIntent().getSerializableExtra("privence");
        if (mylist!=null && mylist.size()>0){
            for (int i=0;i<mylist.size();i++){
                list.add(mylist.get(i).getName());
            }
            adapter = new SelectAreaAdapter(this,list);
            mylistView.setAdapter(adapter);
        }
        //给listView设置观察者
        mylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so a row's index is position minus one.
                if (position-1>=0){
                    // A province with a null son list ends the selection here.
                    if (mylist.get(position-1).getSon()==null){
                        Intent intent = new Intent();
                        intent.putExtra("KEY_PRIENCE", list.get(position-1));
                        setResult(BaseActivity.RESULT_OK, intent);
                        finish();
                    }else {
                        prience = list.get(position-1);
                        Intent intent = new Intent(SelectPrivenceActivity.this, SelectCityActvity.class);
                        intent.putExtra("city", (Serializable)mylist.get(position-1).getSon());
                        startActivityForResult(intent, 1003);
                    }
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled city screen leaves this screen open for another choice.
        if (resultCode == BaseActivity.RESULT_OK) {
            switch (requestCode) {
                case 1003:
                    if (data!=null){
                        String city = data.getStringExtra("KEY_CITY");
                        Intent intent = new Intent();
                        // Combines the remembered province with the city returned by
                        // SelectCityActvity.
                        intent.putExtra("KEY_PRIENCE", prience);
                        intent.putExtra("KEY_CITY", city);
                        setResult(BaseActivity.RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
