/*
 * Builds the home screen: onCreateView inflates the layout, sets up two banner sliders that share
 * the same six-slide adapter class, and fills up to five four-column grids of menu entries. Which
 * grids show and what they hold depends on ModuleGlobals.currentUserType. The retailer type gets
 * transfer, bill payment, finance and booking grids, plus a recharge grid backed by the shared
 * ModuleGlobals.serviceList. Any other type has the finance and recharge sections hidden and two
 * remaining sections retitled for member and top-up actions. Each grid's entries go into a list
 * field, are wrapped in an adapter and are attached with the same four-column layout manager and
 * default animator.
 */
package com.elneno.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.ModuleGlobals;
import com.norvalia.ModuleHelper;
import com.elneno.R;
import com.elneno.adapter.ServiceGridAdapter;
import com.elneno.adapter.ServiceItemAdapter;
import com.elneno.BannerImageLoader;
import com.elneno.model.MenuItem2;

import java.util.ArrayList;

import ss.com.bannerslider.Slider;

/**
 * Menu contents are fixed in code; only the user type and the shared service list change what is
 * shown.
 */
public class HomeFragment extends Fragment {

    /**
     * These view references are only valid after onCreateView has inflated the layout and looked
     * them up.
     */
    private RecyclerView rechargeList, transferList, bookingList, financeList, billPaymentList;
    private Slider bannerSlider1;
    private Slider bannerSlider2;
    /**
     * Scratch slot reused for every menu entry; each new MenuItem2 is assigned here, then added,
     * so each list ends up holding distinct objects.
     */
    MenuItem2 currentItem;
    /**
     * Kept as fields after onCreateView returns; in the non-retailer branch financeListData is
     * never assigned and stays null.
     */
    ArrayList<MenuItem2> listdata,transferlistdata,booklistData,financeListData;
    private TextView transferTitle,billPaymentTitle,financeTitle,bookingTitle,rechargeTitle;

    /**
     * Only defers to the superclass; nothing is refreshed when the fragment comes back to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Only defers to the superclass; no state is saved here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();

        rechargeList = view.findViewById(R.id.rv_recharge);
        transferList = view.findViewById(R.id.rv_transfer);
        billPaymentList = view.findViewById(R.id.rv_billpayment);
        financeList = view.findViewById(R.id.rv_finance);
        bookingList = view.findViewById(R.id.rv_booking);

        transferTitle=  view.findViewById(R.id.txt_tr);
        billPaymentTitle= view.findViewById(R.id.txt_billpayment);
        financeTitle= view.findViewById(R.id.txt_fiance);
        rechargeTitle=view.findViewById(R.id.txt_recharge);
        bookingTitle=view.findViewById(R.id.txt_booking);

        // The slider loader is set before setAdapter so that slides bound afterwards have an image
        // loader to go through.
        Slider.init(new BannerImageLoader(getContext()));
        bannerSlider1 =   view.findViewById(R.id.banner_slider1);
        bannerSlider1.setIndicatorStyle(2);
        bannerSlider1.setAdapter(new BannerImageAdapter());
        // Opens on slide 0, the first of the six that BannerImageAdapter reports.
        bannerSlider1.setSelectedSlide(0);


        // The second slider repeats the first one's setup with its own BannerImageAdapter
        // instance, so both sliders show the same six images.
        Slider.init(new BannerImageLoader(getContext()));
        bannerSlider2 =   view.findViewById(R.id.banner_slider2);
        bannerSlider2.setIndicatorStyle(2);
        bannerSlider2.setAdapter(new BannerImageAdapter());
        bannerSlider2.setSelectedSlide(0);


        // Only assigned in the retailer branch; for any other user type it stays null and is not
        // used.
        ServiceGridAdapter serviceGridAdapter = null;

        // this user type gets the full service menu, any other the member management menu
        if (ModuleGlobals.currentUserType == ModuleGlobals.retailerUserType) {
            transferTitle.setText(getResources().getString(R.string.transfe_money));

            transferlistdata = new ArrayList<>();
            currentItem = new MenuItem2(R.drawable.ic_sendmoney, getResources().getString(R.string.sendmoney));
            transferlistdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_topup, getResources().getString(R.string.addtopup));
            transferlistdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_qr, getResources().getString(R.string.qrscan));
            transferlistdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.trnstatus, getResources().getString(R.string.complaint));
            transferlistdata.add(currentItem);

            ServiceItemAdapter transferItemAdapter = new ServiceItemAdapter(getContext(), transferlistdata);
            // Four columns, so the four transfer entries fill exactly one row.
            transferList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            transferList.setItemAnimator(new DefaultItemAnimator());
            transferList.setAdapter(transferItemAdapter);

            billPaymentTitle.setText(getResources().getString(R.string.txt_billpay));

            // Nine bill payment entries; at four per row this lays out as 4, 4 and 1.
            listdata = new ArrayList<>();
            currentItem = new MenuItem2(R.drawable.ic_electricity, getResources().getString(R.string.lbl_electricity));
            listdata.add(currentItem);

            currentItem = new MenuItem2(R.drawable.ic_gas, getResources().getString(R.string.lbl_gas));
            listdata.add(currentItem);

            currentItem = new MenuItem2(R.drawable.ic_water, getResources().getString(R.string.lbl_water));
            listdata.add(currentItem);

            currentItem = new MenuItem2(R.drawable.ic_education, getResources().getString(R.string.educationfees));
            listdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_insurance, getResources().getString(R.string.lbl_insurance));
            listdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_landline, getResources().getString(R.string.lbl_landline));
            listdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_broadband, getResources().getString(R.string.broadband));
            listdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_credit_card_red_24dp, getResources().getString(R.string.creditecard));
            listdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_prepaid, getResources().getString(R.string.lbl_postpaid));
            listdata.add(currentItem);
            ServiceItemAdapter serviceItemAdapter = new ServiceItemAdapter(getContext(), listdata);

            billPaymentList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            billPaymentList.setItemAnimator(new DefaultItemAnimator());
            billPaymentList.setAdapter(serviceItemAdapter);

            financeTitle.setText(getResources().getString(R.string.txt_finance));

            financeListData = new ArrayList<>();
            currentItem = new MenuItem2(R.drawable.ic_aeps, getResources().getString(R.string.aeps));
            financeListData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_wallet, getResources().getString(R.string.aeps_settelment));
            financeListData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_dmt, getResources().getString(R.string.dmt));
            financeListData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_payout, getResources().getString(R.string.redeem));
            financeListData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_matm, getResources().getString(R.string.microatm));
            financeListData.add(currentItem);
            // Five finance entries, laid out as a full row of four plus one.
            ServiceItemAdapter financeItemAdapter = new ServiceItemAdapter(getContext(), financeListData);
            financeList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            financeList.setItemAnimator(new DefaultItemAnimator());
            financeList.setAdapter(financeItemAdapter);

            // The booking title is not set in this branch, so it keeps whatever text the layout
            // gives it.
            booklistData = new ArrayList<>();

            currentItem = new MenuItem2(R.drawable.ic_cab, getResources().getString(R.string.cabs));
            booklistData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_flight, getResources().getString(R.string.flightbooking));
            booklistData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_bus, getResources().getString(R.string.bus_private));
            booklistData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_hotel, getResources().getString(R.string.hotelbooking));
            booklistData.add(currentItem);

            ServiceItemAdapter bookingItemAdapter = new ServiceItemAdapter(getContext(), booklistData);

            bookingList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            bookingList.setItemAnimator(new DefaultItemAnimator());
            bookingList.setAdapter(bookingItemAdapter);

            // The shared service list is built lazily on first use, with prepare called before
            // fill. Later views that find it non-null reuse it without rebuilding.
            if (ModuleGlobals.serviceList==null)
            {
                ModuleHelper.prepareServiceList();
                ModuleHelper.fillServiceList();
            }
            serviceGridAdapter   = new ServiceGridAdapter(getContext(),ModuleGlobals.serviceList);

            rechargeList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            rechargeList.setItemAnimator(new DefaultItemAnimator());
            rechargeList.setAdapter(serviceGridAdapter);

        } else {
            // Title and grid are both hidden so that no empty finance header is left on screen.
            financeTitle.setVisibility(View.GONE);
            financeList.setVisibility(View.GONE);


            // The bill payment slot is reused as the member section; only its title and entries
            // change.
            billPaymentTitle.setText(getResources().getString(R.string.txt_member));
            // With the recharge grid hidden, ModuleGlobals.serviceList is never touched for this
            // user type.
            rechargeTitle.setVisibility(View.GONE);
            rechargeList.setVisibility(View.GONE);
            transferTitle.setText(getResources().getString(R.string.transfe_money));

            //for money transfer items
            transferlistdata = new ArrayList<>();
            // Three transfer entries here, so the four-column row has one empty cell.
            currentItem = new MenuItem2(R.drawable.ic_topup, getResources().getString(R.string.addtopup));
            transferlistdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_qr, getResources().getString(R.string.qrscan));
            transferlistdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_moreone, getResources().getString(R.string.more));
            transferlistdata.add(currentItem);


            ServiceItemAdapter transferItemAdapter = new ServiceItemAdapter(getContext(), transferlistdata);
            transferList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            transferList.setItemAnimator(new DefaultItemAnimator());
            transferList.setAdapter(transferItemAdapter);



            //for member section
            listdata = new ArrayList<>();
            // Registration is the first of the member section's three entries.
            currentItem = new MenuItem2(R.drawable.ic_registration, getResources().getString(R.string.txt_Registration));
            listdata.add(currentItem);



            // booklistData is allocated here but only filled further down. The two adds just after
            // this line go into listdata, giving the member section registration, top-up transfer
            // and member list.
            booklistData = new ArrayList<>();
            currentItem = new MenuItem2(R.drawable.ic_topuptransfer, getResources().getString(R.string.topuptransfer));
            listdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_registration, getResources().getString(R.string.lbl_memberlst));
            listdata.add(currentItem);

            ServiceItemAdapter serviceItemAdapter = new ServiceItemAdapter(getContext(), listdata);

            billPaymentList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            billPaymentList.setItemAnimator(new DefaultItemAnimator());
            billPaymentList.setAdapter(serviceItemAdapter);


            // The booking slot is retitled as the top-up section; its grid gets the four entries
            // built below.
            bookingTitle.setText(getResources().getString(R.string.topup));


            // Four top-up entries fill one full row of the grid.
            currentItem = new MenuItem2(R.drawable.ic_reedam, getResources().getString(R.string.redeem));
            booklistData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_voucher, getResources().getString(R.string.txt_voucher));
            booklistData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_rechargereport, getResources().getString(R.string.topuprequestlist));
            booklistData.add(currentItem);

            currentItem = new MenuItem2(R.drawable.ic_wallet, getResources().getString(R.string.aeps_settelment));
            booklistData.add(currentItem);



            ServiceItemAdapter bookingItemAdapter = new ServiceItemAdapter(getContext(), booklistData);
            bookingList.setLayoutManager(new GridLayoutManager(getContext(), 4));
            bookingList.setItemAnimator(new DefaultItemAnimator());
            bookingList.setAdapter(bookingItemAdapter);




        }
        // The returned view carries every grid and slider configured above, along with the
        // visibility changes made for the user type.
        return view;
    }

    /**
     * Supplies both sliders with a fixed set of six image slides; the count and the switch below
     * must cover the same positions.
     */
    public class BannerImageAdapter extends ss.com.bannerslider.adapters.SliderAdapter {
        @Override
        public void onBindImageSlide(int i, ss.com.bannerslider.viewholder.ImageSlideViewHolder imageSlideViewHolder) {
            // Starts empty and is only used after a case has set it, because the default case
            // returns before binding.
            String img = "";
            switch (i) {
                case 0:
                    img = "https://banners.example/Admin/Images/Front/slider/1/011.jpg";
                    break;
                case 1:
                    img = "https://banners.example/Admin/Images/Front/slider/1/012.jpg";
                    break;
                case 2:
                    img = "https://banners.example/Admin/Images/Front/slider/1/013.jpg";
                    break;
                case 3:
                    img = "https://banners.example/Admin/Images/Front/slider/1/014.jpg";
                    break;
                case 4:
                    img = "https://banners.example/Admin/Images/Front/slider/1/015.jpg";
                    break;
                case 5:
                    img = "https://banners.example/Admin/Images/Front/slider/1/016.jpg";
                    break;
                // Positions outside 0–5 bind nothing and leave the holder untouched. With
                // getItemCount at 6, the slider never asks for such a position.
                default:
                    return;
            }

            // The same drawable is given as both the loading placeholder and the failure image, so
            // an image that is still loading looks the same as one that failed.
            imageSlideViewHolder.bindImageSlide(img, R.drawable.imagenotavailable, R.drawable.imagenotavailable);

        }

        @Override
        public int getItemCount() {
            // Must match the number of cases in onBindImageSlide. Raising it without adding cases
            // would leave the extra slides unbound.
            return 6;
        }

    }

}
