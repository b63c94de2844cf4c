/*
 * Master-detail base screen that inflates hd_mainform and records whether that layout contains the
 * details pane.
 */
package ru.valrilix.activities.cmn;

import android.os.Bundle;
import android.support.annotation.IdRes;

import ru.valrilix.R;

public class FragmentedActivity extends QiwiActivity {
    private boolean mHasDetails;

    public boolean hasDetails(){
        return mHasDetails;
    }

    public @IdRes int getDetailsId(){
        return R.id.detailsContent;
    }
    public @IdRes int getMasterId(){ return R.id.frameContent;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_mainform);

        // The flag is only valid after onCreate; a layout without detailsContent gives false.
        mHasDetails = findViewById(getDetailsId()) != null;
    }
}
