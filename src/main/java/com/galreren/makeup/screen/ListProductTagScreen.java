/*
 * Shows a paged list of the user's products from the server so the user can tick or untick them,
 * starting from ticks held by LookManager unless the incoming bundle marks a new look.
 * onCreateScreen builds the list and its footer, and onNewData then installs the adapter on that
 * list, so it relies on onCreateScreen having run first. Scrolling to the bottom starts
 * LoadDataTask, which fetches 20 items from the current offset and appends them to the adapter.
 * The isDone and LOAD_STATE fields are shared between the scroll listener and the task. The back
 * button closes the screen with an "update_list_tag" flag.
 */
package com.galreren.makeup.screen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altelio.R;
import com.galreren.makeup.adapter.ProductTagAdapter;
import com.galreren.makeup.app.screen.MakeUpScreen;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.model.ProductModel;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.ICommonDefine;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ParseUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

public class ListProductTagScreen extends MakeUpScreen implements AbsListView.OnScrollListener,
                                                                  AdapterView.OnItemClickListener,
                                                                  ICommonDefine,
                                                                  Headerbar.IheaderLeftButtonListener {

    private SharedPreferences sharePref;

    private ListView          listProduct;

    /**
     * Starts empty in initView and is handed to each adapter that onNewData creates.
     */
    private ArrayList<ProductDataModel> arrProduct;

    private ProductTagAdapter mTagAdapter;

    private View              footer;

    /**
     * False from onPreExecute until onPostExecute finishes, and onScroll starts a task only while
     * it is true, so repeated scroll callbacks at the bottom never start overlapping requests.
     */
    private boolean           isDone              = true;

    // CONSTANST FOR LOAD STATE
    public static final int   LOADING             = 0;

    public static final int   FINISH_ALL          = 1;

    public static final int   NONE                = 3;

    /**
     * Set to LOADING when a task starts and to FINISH_ALL on an empty or failed result; nothing
     * here sets it back from FINISH_ALL, so after that no further page is requested.
     */
    private int               LOAD_STATE          = NONE;

    /**
     * Count of items fetched so far, sent as the offset of the next request; full pages move it 0,
     * 20, 40 and so on.
     */
    private int               offset              = 0;

    @Override
    protected View onCreateHeaderView( final LayoutInflater inflater,
                                       final ViewGroup container ) {
        return null;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.list_product_tag;
    }

    @Override
    protected void onCreateScreen( final View pScreen ) {
        initView( pScreen );
        initHeaderBar();
        // add footerview
        footer = LayoutInflater.from( getActivityContext() ).inflate( R.layout.footer_listview,
                                                                      null,
                                                                      false );

        this.listProduct.addFooterView( this.footer );

    }

    @Override
    protected void onNewData( final Bundle newData ) {
        super.onNewData( newData );
        // When "newlook" is false the ticks already held by LookManager are passed to the adapter
        // and marked; otherwise the adapter starts with an empty tick list.
        final boolean isNewLook = newData.getBoolean( "newlook" );
        if( !isNewLook ) {

            final ArrayList<ProductDataModel> listProductModel = LookManager.getInstance()
                    .getListProductTick();

            mTagAdapter = new ProductTagAdapter( getActivityContext(), arrProduct, listProductModel );

            mTagAdapter.addProductToNewTick( listProductModel );

            listProduct.setAdapter( mTagAdapter );
        } else {
            final ArrayList<ProductDataModel> listProductModel = new ArrayList<ProductDataModel>();
            mTagAdapter = new ProductTagAdapter( getActivityContext(), arrProduct, listProductModel );

            listProduct.setAdapter( mTagAdapter );
        }

    }

    /* Find View */
    private void initView( final View pScreen ) {
        sharePref = PreferenceManager.getDefaultSharedPreferences( getActivityContext() );

        arrProduct = new ArrayList<ProductDataModel>();

        listProduct = (ListView)pScreen.findViewById( R.id.list );
        listProduct.setCacheColorHint( Color.TRANSPARENT );

        listProduct.setOnScrollListener( this );
        listProduct.setOnItemClickListener( this );

    }

    /* init header */
    private void initHeaderBar() {
        mHeaderbar = (Headerbar)findViewById( R.id.headerbar );
        mHeaderbar.setTitle( getResources().getString( R.string.tagNewItem ) );
        mHeaderbar.setImgLeftIcon( R.drawable.icon_back );
        mHeaderbar.setvisibleAmongImage( false );
        mHeaderbar.setVisibleRightImage( false );
        mHeaderbar.setOnHeaderLeftButtonCllick( this );
    }

    @Override
    public void onLeftButtonClick() {
        final Bundle bundle = new Bundle();
        // The caller receives "update_list_tag" true in the result bundle.
        bundle.putBoolean( "update_list_tag", true );
        finish( bundle );
    }

    @Override
    public void onScroll( final AbsListView view,
                          final int firstVisibleItem,
                          final int visibleItemCount,
                          final int totalItemCount ) {
        Log.i( "", "firstVisibleItem = " + firstVisibleItem + "|| visibleItemCount = "
                + visibleItemCount + "totalItemCount = " + totalItemCount );
        // The footer counts as a row, so with first 15, visible 6 and total 21, 15 + 6 >= 21 makes
        // isLast true; a list holding only the footer (0 + 1 >= 1) also counts as being at the
        // bottom.
        final boolean isLast = firstVisibleItem + visibleItemCount >= totalItemCount;
        if( isLast && LOAD_STATE != FINISH_ALL ) {
            Log.i( "My colection ", "auto loadmore" );
            if( isDone ) {
                // The offset travels as a string and is parsed back to an int in doInBackground.
                new LoadDataTask().execute( String.valueOf( offset ) );
            }
        }

    }

    @Override
    public void onScrollStateChanged( final AbsListView view,
                                      final int scrollState ) {

    }

    @Override
    public void onItemClick( final AdapterView<?> parent,
                             final View v,
                             final int position,
                             final long id ) {
        // the tapped item
        final ProductDataModel model = (ProductDataModel)parent.getItemAtPosition( position );

        // Tapping a ticked item unticks it and tapping an unticked one ticks it, with the adapter
        // keeping the tick list.
        mTagAdapter.addOrRemoveTick( model );
    }

    class LoadDataTask extends AsyncTask<String, Void, ProductModel> implements DialogInterface.OnCancelListener {

        private ProgressDialog progressDialog;

        @Override
        protected void onPostExecute( final ProductModel result ) {
            super.onPostExecute( result );
            if( progressDialog != null && progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }

            // A null model here comes from a timeout or from doInBackground leaving the model null
            // when no JSON was read.
            if( result == null ) {
                Log.i( "Mycolection Screen", "data null" );
                // A null model, from a timeout or unparsable JSON, ends auto-loading for the life
                // of this screen, the same as an empty "0" result, and is shown as a network error.
                DialogUtil.showAlerOkbutton( getActivityContext(), getResources().getString( R.string.dlgt_sory ),
                                             getResources().getString( R.string.dlgtNetworError ) );
                LOAD_STATE = FINISH_ALL;
                isDone = true;
            } else if( result.result.equals( "0" ) ) {
                Log.i( "Mycolection Screen", "data null" );
                LOAD_STATE = FINISH_ALL;
                isDone = true;
            } else {
                mTagAdapter.addData( result.data );
                // With fewer than 4 items after the first page the footer is removed; with more it
                // stays in place even once loading ends.
                if( mTagAdapter.getList().size() < 4 ) {
                    listProduct.removeFooterView( footer );
                }
                final int count = listProduct.getCount();
                // With 20 old items, a new page of 20 and the footer, count is 41 and row 41 - 20
                // = 21 is placed at the top.
                final int position = count - result.data.size(); // scroll to the end of the old list
                listProduct.setSelectionFromTop( position, 0 );
                // Advanced by the real page size, so a short final page of 7 moves 40 to 47.
                offset = offset + result.data.size();

                isDone = true;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background work starts, so any onScroll call that
            // comes in meanwhile skips starting a task.
            isDone = false;
            LOAD_STATE = LOADING;
            // The dialog can be cancelled with this task as its listener; cancelling only closes
            // the dialog, and onPostExecute still runs when the fetch returns.
            progressDialog = ProgressDialog.show( getActivityContext(),
                                                  "",
                                                  getResources().getString( R.string.messageLoading ),
                                                  false,
                                                  true,
                                                  this );
        }

        @Override
        protected ProductModel doInBackground( final String... params ) {
            // With no stored "userid" the request is built with the default "fail".
            final String userId = sharePref.getString( "userid", "fail" );
            isDone = false;
            String url = ApiUtil.getProductByUser( userId );
            // params[0] is the offset as a decimal string, and the page size is fixed at 20.
            url = url + "&limit=" + 20 + "&offset=" + Integer.parseInt( params[ 0 ] );
            String json = null;
            try {
                // A socket or other timeout is only logged and leaves json null, which makes the
                // returned model null.
                json = ParseUtil.getStringJsonFromURL( url );
            } catch( final SocketTimeoutException e ) {
                e.printStackTrace();
            } catch( final TimeoutException e ) {
                e.printStackTrace();
            }
            ProductModel resutlModel = null;
            if( json != null ) {
                // Turns the JSON into a ProductModel whose result code and data list onPostExecute
                // reads.
                resutlModel = JsonUtil.fromJsonString( json, ProductModel.class );
            }

            return resutlModel;
        }

        /**
         * Left empty, so cancelling the progress dialog does not cancel the task.
         */
        @Override
        public void onCancel( final DialogInterface dialog ) {

        }

    }

}
