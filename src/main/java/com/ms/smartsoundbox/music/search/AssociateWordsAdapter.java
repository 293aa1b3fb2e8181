/*
 * Binds a list of WordInfo suggestions to list rows, one TextView per row, and turns each wordName
 * into styled text. Parts wrapped in <start> and </start> markers are colored with tab_normal and
 * the markers are removed before display. A tap on a row's text reports only the row position
 * through ItemClickListener.search.
 */
package com.ms.smartsoundbox.music.search;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.entity.WordInfo;

import java.util.List;

public class AssociateWordsAdapter extends BaseAdapter {
    private static final String TAG = AssociateWordsAdapter.class.getSimpleName() + "Tag";
    private Context mContext;
    private List<WordInfo> mDatas;
    private LayoutInflater mInflater;

    private String keyWord ;
    /**
     * When this is null at the time a row is bound, getView attaches no click handler to that row.
     */
    public ItemClickListener mListener;



    public AssociateWordsAdapter(Context context, List<WordInfo> data,String keyWord) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mDatas = data;
        this.keyWord = keyWord;
    }

    /**
     * Replaces both the list and the keyword, and calls notifyDataSetChanged so the list view
     * rebinds its visible rows.
     */
    public void setmDatas(List<WordInfo> data,String keyWord) {
        mDatas = data;
        this.keyWord = keyWord;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener l) {
        mListener = l;
    }

    @Override
    public Object getItem(int i) {
        return mDatas != null ? mDatas.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_associate,null);
            vh = new ViewHolder();
            vh.tv_associate = (TextView) view.findViewById(R.id.tv_associate);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        String rawWordName = mDatas.get(position).wordName;
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(rawWordName);
        // Highlight each <start>...</start> section and strip the markers
        while (true){
            String name = spannableBuilder.toString();
            // The loop ends as soon as either marker is missing, so a lone <start> or </start>
            // stays in the text.
            if(name.indexOf("<start>") != -1 && name.indexOf("</start>")!= -1){
                ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.tab_normal));
                // The span runs from the first <start> to the first </start>, both measured in the
                // text before either marker is cut.
                spannableBuilder.setSpan(span,
                        name.indexOf("<start>"),
                        name.indexOf("</start>"),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The closing marker (8 chars) is cut before the opening one (7 chars) so the
                // opening index read from name still holds. For a<start>bc</start>d the span is
                // 1..10; cutting 10..18 and then 1..8 leaves abcd, and SpannableStringBuilder
                // shifts the span to 1..3, over bc.
                spannableBuilder.replace(name.indexOf("</start>"),name.indexOf("</start>")+8,"");
                spannableBuilder.replace(name.indexOf("<start>"),name.indexOf("<start>")+7,"");
            } else {
                break;
            }
        }
        vh.tv_associate.setText(spannableBuilder);
        if (mListener != null) {
            vh.tv_associate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the final parameter of this getView call, so each handler
                    // reports the row it was bound for.
                    mListener.search(position);
                }
            });
        }
        return view;
    }

    class ViewHolder {
        TextView tv_associate;
    }

    public interface ItemClickListener {
        void search(int position);
    }
}
