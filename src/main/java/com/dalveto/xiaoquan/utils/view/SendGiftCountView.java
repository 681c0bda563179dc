/*
 * A picker for a fixed set of gift quantities: 1, 10, 66, 233, 520 and 1314. Six clickable views,
 * six matching selection markers and the counts array line up by index. A click maps the view id
 * to an index, selects that view, shows only its marker, stores the quantity and tells the
 * listener. The Context constructor builds the layout and preselects index 0 without calling the
 * listener.
 */
package com.dalveto.xiaoquan.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalveto.xiaoquan.R;

import java.util.ArrayList;
import java.util.List;

public class SendGiftCountView extends LinearLayout implements View.OnClickListener{
    /**
     * Filled by initCountView in the same order as counts, so index i here is the option worth
     * counts[i].
     */
    private List<View> countViews=new ArrayList<View>();
    /**
     * Filled by initCountSelect in the same order as countViews. checkView reads both lists with
     * the same index, so the two lists must stay the same length and order.
     */
    private List<View> countSelects=new ArrayList<View>();
    private View countView_1;
    private View countView_10;
    private View countView_66;
    private View countView_233;
    private View countView_520;
    private View countView_1314;
    private View countSlect_1;
    private View countSlect_10;
    private View countSlect_66;
    private View countSlect_233;
    private View countSlect_520;
    private View countSlect_1314;
    /**
     * Index i is the quantity of option i. For example, index 3 is 233 and index 5 is 1314.
     */
    private int[] counts={1,10,66,233,520,1314};
    private SendGiftCountListener listener;
    //默认数量为零
    private int count=0;
    public SendGiftCountView(Context context) {
        super(context);
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.view_send_count,this);
        // Both init methods must run before checkView, because checkView loops over the lists they
        // fill and reads from both.
        initCountView(view);
        initCountSelect(view);
        //默认选择数量为1
        checkView(0);
    }
    public SendGiftCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendGiftCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initCountSelect( View view ) {
        countSlect_1=view.findViewById(R.id.countSlect_1);
        countSlect_10=view.findViewById(R.id.countSlect_10);
        countSlect_66=view.findViewById(R.id.countSlect_66);
        countSlect_233=view.findViewById(R.id.countSlect_233);
        countSlect_520=view.findViewById(R.id.countSlect_520);
        countSlect_1314=view.findViewById(R.id.countSlect_1314);
        countSelects.add(countSlect_1);
        countSelects.add(countSlect_10);
        countSelects.add(countSlect_66);
        countSelects.add(countSlect_233);
        countSelects.add(countSlect_520);
        countSelects.add(countSlect_1314);



    }
    private void initCountView(View view){
        countView_1=view.findViewById(R.id.countView_1);
        countView_10=view.findViewById(R.id.countView_10);
        countView_66=view.findViewById(R.id.countView_66);
        countView_233=view.findViewById(R.id.countView_233);
        countView_520=view.findViewById(R.id.countView_520);
        countView_1314=view.findViewById(R.id.countView_1314);
        countViews.add(countView_1);
        countViews.add(countView_10);
        countViews.add(countView_66);
        countViews.add(countView_233);
        countViews.add(countView_520);
        countViews.add(countView_1314);

        countView_1.setOnClickListener(this);
        countView_10.setOnClickListener(this);
        countView_66.setOnClickListener(this);
        countView_233.setOnClickListener(this);
        countView_520.setOnClickListener(this);
        countView_1314.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each option id to its index in counts. A click from any other view matches no case
        // and changes nothing.
        switch (v.getId()){
            case R.id.countView_1:
                updateState(0);
                break;
            case R.id.countView_10:
                updateState(1);
                break;
            case R.id.countView_66:
                updateState(2);
                break;
            case R.id.countView_233:
                updateState(3);
                break;
            case R.id.countView_520:
                updateState(4);
                break;
            case R.id.countView_1314:
                updateState(5);
                break;
        }
    }

    /**
     * checkPosition must be 0 to 5, the valid indexes of counts. For checkPosition 2, count
     * becomes 66, view 2 is set selected with its marker visible, and the other five views are
     * deselected with their markers GONE.
     */
    private void checkView(int checkPosition) {
        count=counts[checkPosition];
        for (int i=0;i<countViews.size();i++){
            if (i==checkPosition){
                countViews.get(i).setSelected(true);
                countSelects.get(i).setVisibility(VISIBLE);
            }else{
                countViews.get(i).setSelected(false);
                countSelects.get(i).setVisibility(GONE);
            }
        }
    }

    /**
     * Unlike calling checkView alone, this also notifies the listener, so the constructor's
     * default selection produces no callback but every user click does.
     */
    private void updateState(int checkPosition){
        checkView(checkPosition);
        if (listener!=null){
            // counts[checkPosition] is the same value just stored in count, so the listener and
            // getCount agree.
            listener.checkCount(counts[checkPosition]);
        }
    }

    public void setListener(SendGiftCountListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the quantity stored by the latest checkView. For example, it is 1 right after the
     * Context constructor and 520 after that option is tapped.
     */
    public int getCount(){
        return count;
    }
    /**
     * Called with the chosen quantity each time the user taps an option, including a tap on the
     * one already selected.
     */
    public interface SendGiftCountListener{
        public void checkCount(int count);
    }
}
