/*
 * Lets the user choose the app language from fifteen fixed entries, each with a display name, a
 * locale code and a flag image. The inner adapter keeps the pending choice in currentTempLanguage,
 * starting from the saved preference or "en-US", and each row tap replaces it and rebinds every
 * row so only the matching row shows a check mark. Nothing is applied until the next button passes
 * that code to ZaggApplication.setLanguageByLocale and then calls the IOnItemClick given to
 * getFragment. The fragment has to be created through getFragment, because the plain constructor
 * leaves that callback null and the next button calls it.
 */
package com.telbevel.isoddesign.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telbevel.isoddesign.R;
import com.telbevel.isoddesign.application.ZaggApplication;
import com.telbevel.isoddesign.interfaces.IOnItemClick;
import com.telbevel.isoddesign.interfaces.IToolbar;
import com.telbevel.isoddesign.interfaces.NavigationHost;
import com.telbevel.isoddesign.models.LanguageCountryModel;
import com.telbevel.isoddesign.utils.Utils;

import java.util.ArrayList;

public class LanguageFragment extends Fragment {
    private RecyclerView recyclerView;
    private LanguageRVAdapter languageRVAdapter;
    /**
     * Set only by getFragment and never restored from a Bundle.
     */
    private IOnItemClick<String> iOnItemClick;
    /**
     * Position of the row last bound with the check mark, written in onBindViewHolder.
     */
    private int currentPos;

    public LanguageFragment() {

    }

    public static LanguageFragment getFragment(IOnItemClick<String> iOnItemClick){
        LanguageFragment languageFragment = new LanguageFragment();
        languageFragment.iOnItemClick = iOnItemClick;
        return languageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(v -> {
            // The empty string passed to OnItemClick carries no data; it only tells the caller the
            // language has been set.
            ZaggApplication.getInstance().setLanguageByLocale(languageRVAdapter.currentTempLanguage);
            iOnItemClick.OnItemClick("");
        });
        Button cancelButton = view.findViewById(R.id.cancel_button);
        // The cancel button is hidden, though its listener would still open MainFragment if it
        // were shown.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(v -> ((NavigationHost)getActivity()).navigateTo(new MainFragment(),false));

        recyclerView = view.findViewById(R.id.recyclerView_language);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // English must stay at index 0, because onBindViewHolder checks position 0 against "en-US"
        // and "en" instead of comparing locale codes.
        ArrayList<LanguageCountryModel> languageModels = new ArrayList<>();
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.english),"en", R.drawable.english));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.czech),"cs", R.drawable.czech));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.german),"de", R.drawable.german));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.esponal),"es", R.drawable.spanish));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.francais),"fr", R.drawable.french));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.italiano),"it", R.drawable.italian));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.hebrew),"iw", R.drawable.hebrew));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.dutch),"nl", R.drawable.dutch));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.polskie),"pl", R.drawable.polish));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.portugues),"pt", R.drawable.portuguese));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.Japanese),"ja", R.drawable.japanese));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.swedish),"sv", R.drawable.sv));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.norwegian),"no", R.drawable.no));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.danish),"da", R.drawable.da));
        languageModels.add(new LanguageCountryModel(getResources().getString(R.string.finnish),"fi", R.drawable.fi));


        languageRVAdapter = new LanguageRVAdapter(getActivity(), languageModels);
        recyclerView.setAdapter(languageRVAdapter);



        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        IToolbar toolbar = (IToolbar) getActivity();
        toolbar.SetTitle( getString( R.string.select_language ));
        // Unlike the list screens, this one shows the menu icon instead of back navigation.
        toolbar.SetNavigationIcon(IToolbar.ToolbarIcon.Menu);
        toolbar.SetOptionIcon(IToolbar.ToolbarIcon.None);

        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    class LanguageRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        ArrayList<LanguageCountryModel> arrayList;
        public String currentTempLanguage;

        public LanguageRVAdapter(Context context, ArrayList<LanguageCountryModel> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
            // A stored "en-US" matches no locale code in the list and is checked only through the
            // position-0 case in onBindViewHolder.
            currentTempLanguage = Utils.getDefaultPreferences().getString(Utils.locale, "en-US");
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.items_language,parent,false));
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = ((ViewHolder)holder);



            viewHolder.twLanguage.setText(arrayList.get(position).getLanguage());
            viewHolder.iconImageView.setImageDrawable(context.getResources().getDrawable(arrayList.get(position).getIcon()));


            // English is the first entry and also matches the stored default "en-US"
            if (position == 0 && (currentTempLanguage.equals("en-US") || currentTempLanguage.equals("en"))) {
                viewHolder.checkImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.checked_mark));
                currentPos = 0;
            }else if (arrayList.get(position).getLocale().equals(currentTempLanguage)) {
                viewHolder.checkImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.checked_mark));
                currentPos = position;
            }else {
                // Holders are recycled, so clearing the image stops a reused row from keeping an
                // old check mark.
                viewHolder.checkImageView.setImageDrawable(null);
            }

            // Each tap replaces the pending code and rebinds every row; tapping German sets "de",
            // which checks row 2 and unchecks English because "de" is neither "en-US" nor "en".
            viewHolder.itemView.setOnClickListener(v -> {
                currentTempLanguage = arrayList.get(position).getLocale();
                notifyDataSetChanged();
            });

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * Looks up the flag, the check mark and the language name once per inflated row so binding
         * does not search the view again.
         */
        class ViewHolder extends RecyclerView.ViewHolder{
            ImageView iconImageView,checkImageView;
            TextView twLanguage;
            public ViewHolder(View view)
            {
                super(view);
                iconImageView = view.findViewById(R.id.iconImageView);
                checkImageView = view.findViewById(R.id.checkImageView);
                twLanguage = view.findViewById(R.id.twLanguage);
            }
        }
    }
}
