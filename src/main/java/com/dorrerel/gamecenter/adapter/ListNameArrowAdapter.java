/*
 * Binds a list of maps, produced once by the subclass's generateData, to form-style rows with a
 * left label, optional right text, an optional arrow and an update badge. getView inflates a row
 * or reuses one along with its Holder, then bindData reads that row's map through the KEYS
 * constants. appendData later clears or extends the same list and refreshes the view.
 */
package com.dorrerel.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrerel.gamecenter.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表单数据 左边标签文字  右边带可选箭头,箭头后面也有文字的适配器
 * 速用方式:需要重写generateData方法,提供数据源
 */
public abstract class ListNameArrowAdapter extends BaseAdapter {

    private final Context mContext;

    private final LayoutInflater inflater;
    /**
     * One map per row, keyed by KEYS; the constructor replaces it with whatever generateData
     * returns, so it can be null, in which case getCount reports zero.
     */
    private List<Map> mDatas = new ArrayList<Map>();

    public ListNameArrowAdapter(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // generateData runs inside this constructor, before any field initializers of the subclass
        // have run, so it must not depend on subclass state.
        mDatas = generateData();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_name_arrow, null);

            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Records the row's current position under a separate tag id, leaving the default tag for
        // the Holder.
        convertView.setTag(R.id.tag_position, postion);
        bindData(postion, holder);

        return convertView;
    }

    private void bindData(int postion, Holder holder) {
        // Hides the badge first so a recycled row does not keep one shown for an earlier row; it
        // is shown again below only when HAS_UPDATE parses as true.
        holder.mUpdate.setVisibility(View.GONE);
        Map map = mDatas.get(postion);
        // String.valueOf turns a missing label into the text "null", which is shown as is, unlike
        // the right text below.
        String lefttext = String.valueOf(map.get(KEYS.LEFTTEXT));
        boolean isShowArrow = false;
        try{
            // A missing SHOW_RIGHT_ARROW key makes toString throw, which is caught and leaves the
            // arrow off; parseBoolean ignores case, so "TRUE" counts and any other text is false.
            isShowArrow = Boolean.parseBoolean(map.get(KEYS.SHOW_RIGHT_ARROW).toString());
        }catch (Exception e){
            e.printStackTrace();
        }

        holder.textName.setText(lefttext);
        Object hasUpdateObj = mDatas.get(postion).get(KEYS.HAS_UPDATE);
        if(hasUpdateObj != null &&
                Boolean.parseBoolean(hasUpdateObj.toString())){
            holder.mUpdate.setVisibility(View.VISIBLE);
        }
        // The frame is enabled only when the arrow shows, so rows without an arrow do not respond
        // to taps even if a recycled row still holds an earlier listener.
        holder.frame.setEnabled(isShowArrow);
        if (isShowArrow) {
            holder.rightArrow.setVisibility(View.VISIBLE);
            // The ONCLICK value must be an OnClickListener or null, otherwise the cast throws.
            holder.frame.setOnClickListener((View.OnClickListener) map
                    .get(KEYS.ONCLICK));
        }else{
            // INVISIBLE rather than GONE keeps the arrow's space in the layout.
            holder.rightArrow.setVisibility(View.INVISIBLE);
        }

        String righttext = String.valueOf(map.get(KEYS.RIGHTTEXT));
        holder.rightText.setVisibility(View.VISIBLE);
        // A missing right text becomes "null" through String.valueOf and is shown as empty; the
        // check ignores case, so a literal "NULL" is blanked too.
        holder.rightText.setText(righttext.equalsIgnoreCase("null") ? ""
                : righttext);
    }

    /**
     * With isClear true the list is emptied and refreshed even if nothing follows; a null or empty
     * datas then adds nothing. Example: isClear false with three maps appends them after the
     * existing rows.
     */
    public void appendData(List datas, boolean isClear) {
        if (isClear) {
            mDatas.clear();
            notifyDataSetChanged();
        }

        if (datas != null && datas.size() > 0) {
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    /**
     * 生成数据源用于布局
     */
    public abstract List generateData();

    /**
     *  模板提供的KEY
     */
    public interface KEYS{
        /**
         * Keys a row map may carry; the flag values are read through toString, so Booleans or the
         * strings "true"/"false" both work.
         */
        String LEFTTEXT = "lefttext";
        String RIGHTTEXT = "righttext";
        String ONCLICK = "onclicklistioner";
        String SHOW_RIGHT_ARROW = "showRightArrow";
        String HAS_UPDATE = "hasUpdate";
    }

    private class Holder {
        public View frame;
        public TextView textName;
        public TextView rightText;
        public ImageView rightArrow;
        public ImageView mUpdate;

        /**
         * Looks up the child views of list_item_name_arrow once per inflated row; the row root
         * itself serves as the clickable frame.
         */
        public Holder(View view) {
            frame = view;
            textName = (TextView) view.findViewById(R.id.itemName);
            rightText = (TextView) view.findViewById(R.id.rightText);
            rightArrow = (ImageView) view.findViewById(R.id.arrows);
            mUpdate = (ImageView) view.findViewById(R.id.update);
        }
    }

}
