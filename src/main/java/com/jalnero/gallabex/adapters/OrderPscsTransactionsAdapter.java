/*
 * Fills one list row per order transaction with its zone, booking time, plate and price formatted
 * in the zone's currency. When the transaction has an invoice PDF URL, the row also offers buttons
 * to preview the PDF in a web view screen or download it through the system DownloadManager. Rows
 * are recycled: getView inflates a row and builds its ViewHolder only when no view is passed in,
 * and stores the holder in the view's tag. It then rebinds the holder from the public data list on
 * every call. The holder keeps the URL and filename of the row it last bound, so its click handler
 * acts on that row.
 */
package com.jalnero.gallabex.adapters;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.activities.PdfPreviewWebWiewActivity;
import com.jalnero.gallabex.fragments.PdfPreviewWebViewFragment;
import com.jalnero.gallabex.models.OrderPscsTransaction;
import com.jalnero.gallabex.utils.Utils;

import java.util.ArrayList;

public class OrderPscsTransactionsAdapter extends ArrayAdapter<OrderPscsTransaction> {

    Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Backing list read by getCount and getView. Callers fill it directly, and the constructor
     * leaves ArrayAdapter's own item storage empty, so the list shows changes only after
     * notifyDataSetChanged is called.
     */
    public final ArrayList<OrderPscsTransaction> data;

    public OrderPscsTransactionsAdapter(Context context) {
        super(context, R.layout.order_pscs_transactions_list_row_item);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View view = convertView;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once. Recycled rows reuse the holder saved in their tag instead.
        if (view == null) {
            view = mInflater.inflate(R.layout.order_pscs_transactions_list_row_item, null);
            viewHolder = new ViewHolder(
                    (TextView) view.findViewById(R.id.parkingName),
                    (TextView) view.findViewById(R.id.humanDate),
                    (TextView) view.findViewById(R.id.carLicensePlate),
                    (TextView) view.findViewById(R.id.paymentCost),
                    (Button) view.findViewById(R.id.previewPdfButton),
                    (Button) view.findViewById(R.id.downloadPdfButton)
            );
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Binding runs on every call because a recycled row may still show the transaction of
        // another position.
        viewHolder.setOrderPscsTransactionAccessData(data.get(position));

        return view;
    }

    @Override
    public int getCount() {
        return data.size();
    }


    private class ViewHolder implements View.OnClickListener {

        private final TextView mParkingName;
        private final TextView mHumanDate;
        private final TextView mCarPlate;
        private final TextView mTotalAmount;
        private final Button mPreviewPdfButton;
        private final Button mDownloadPdfButton;

        /**
         * Overwritten on each bind, so the click handler downloads or previews the invoice of the
         * row currently shown, not the one the holder was created for.
         */
        private String mInvoicePdfUrl;
        private String mInvoiceFilename;

        public ViewHolder(TextView parkingName,
                          TextView humanDate,
                          TextView carPlate,
                          TextView totalAmount,
                          Button previewPdfButton,
                          Button downloadPdfButton) {
            mParkingName = parkingName;
            mHumanDate = humanDate;
            mCarPlate = carPlate;
            mTotalAmount = totalAmount;
            mPreviewPdfButton = previewPdfButton;
            mDownloadPdfButton = downloadPdfButton;

            mPreviewPdfButton.setOnClickListener(this);
            mDownloadPdfButton.setOnClickListener(this);
        }

        public void setOrderPscsTransactionAccessData(OrderPscsTransaction orderPscsTransaction) {

            mParkingName.setText(orderPscsTransaction.getZone().toString());
            mHumanDate.setText(orderPscsTransaction.getBookedHumanDateTime());
            mCarPlate.setText(orderPscsTransaction.getCarPlate().getPlateNumber());

            mTotalAmount.setText(
                    Utils.getFormattedPrice(orderPscsTransaction.getTotalAmount(),
                            orderPscsTransaction.getZone().getCurrency())
            );

            mInvoicePdfUrl = orderPscsTransaction.getInvoicePdfUrl();
            mInvoiceFilename = orderPscsTransaction.getInvoiceFilename();

            // Both buttons are hidden when there is no invoice URL, so onClick is reached only
            // with a non-null URL. They are set visible again explicitly because a recycled row
            // may have had them hidden.
            if (orderPscsTransaction.getInvoicePdfUrl() == null) {
                mPreviewPdfButton.setVisibility(View.GONE);
                mDownloadPdfButton.setVisibility(View.GONE);
            } else {
                mPreviewPdfButton.setVisibility(View.VISIBLE);
                mDownloadPdfButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {

            // The file is saved under the public Downloads directory with the invoice filename,
            // and the request title shows that name. enqueue hands the work to the system service,
            // so the download does not depend on this adapter staying alive.
            if (view.getId() == R.id.downloadPdfButton) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mInvoicePdfUrl));
                request.setTitle("Downloading pdf " + mInvoiceFilename);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mInvoiceFilename);

                DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
            }

            if (view.getId() == R.id.previewPdfButton) {
                // The intent is built with the application context, and the URL is passed under
                // the bundle key defined by the preview fragment.
                Intent intent = new Intent(mContext.getApplicationContext(), PdfPreviewWebWiewActivity.class);

                intent.putExtra(PdfPreviewWebViewFragment.BUNDLE_INVOICE_PDF, mInvoicePdfUrl);

                mContext.startActivity(intent);
            }
        }
    }
}
