// Stand-in for KMPAutoComplTextView (cn.refactor.kmpautotextview), written for this project.
package cn.refactor.kmpautotextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An AutoCompleteTextView whose popup lists every entry that contains the typed text (any case,
 * anywhere in the entry). A tap on an entry is reported with its text and its index in the list
 * given to setDatas.
 */
public class KMPAutoComplTextView extends AutoCompleteTextView {
    private final List<String> datas = new ArrayList<>();
    private OnPopupItemClickListener listener;

    /** The app's own copy of the library passed the entry's position along with its text. */
    public interface OnPopupItemClickListener {
        void onPopupItemClick(CharSequence charSequence, int position);
    }

    public KMPAutoComplTextView(Context context) {
        this(context, null);
    }

    public KMPAutoComplTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public KMPAutoComplTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setThreshold(1);
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                String text = String.valueOf(parent.getItemAtPosition(position));
                listener.onPopupItemClick(text, datas.indexOf(text));
            }
        });
    }

    public void setDatas(List<String> strings) {
        datas.clear();
        if (strings != null) {
            datas.addAll(strings);
        }
        setAdapter(new ContainsAdapter(getContext(), new ArrayList<>(datas)));
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    private static final class ContainsAdapter extends ArrayAdapter<String> {
        private final List<String> all;
        private final Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> found = new ArrayList<>();
                String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                for (String s : all) {
                    if (s.toLowerCase(Locale.ROOT).contains(typed)) {
                        found.add(s);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                if (results.values != null) {
                    addAll((List<String>) results.values);
                }
                notifyDataSetChanged();
            }
        };

        ContainsAdapter(Context context, List<String> all) {
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(all));
            this.all = all;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }
}
