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
import com.elneno.adapter.TransferItemAdapter;
import com.elneno.BannerImageLoader;
import com.elneno.h.MenuItem2;

import java.util.ArrayList;

import ss.com.bannerslider.Slider;

/**
 * This is the home screen. It builds one of two menu layouts from the current user type each time
 * its view is created.
 */
public class HomeFragment extends Fragment {

    private RecyclerView rechargeList, transferList, bookingList, financeList, billPaymentList;
    private Slider bannerSlider1;
    private Slider bannerSlider2;
    /**
     * This is a scratch reference that is reassigned for every menu entry. Each add stores the
     * newly created item, so the lists never share an instance.
     */
    MenuItem2 currentItem;
    ArrayList<MenuItem2> listdata,transferlistdata,booklistData,fianc;
    private TextView transferTitle,billPaymentTitle,financeTitle,bookingTitle,rechargeTitle;

    @Override
    public void F0() {
        super.F0();
    }


    @Override
    public void K0() {
        super.K0();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ((androidx.appcompat.app.c_2) j()).b0();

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

        Slider.c(new BannerImageLoader(s()));
        bannerSlider1 =   view.findViewById(R.id.banner_slider1);
        bannerSlider1.setIndicatorStyle(2);
        bannerSlider1.setAdapter(new BannerImageAdapter());
        // Both sliders start on position 0, which the adapter maps to the first banner.
        bannerSlider1.setSelectedSlide(0);


        Slider.c(new BannerImageLoader(s()));
        bannerSlider2 =   view.findViewById(R.id.banner_slider2);
        bannerSlider2.setIndicatorStyle(2);
        bannerSlider2.setAdapter(new BannerImageAdapter());
        bannerSlider2.setSelectedSlide(0);


        // Only the retailer branch assigns this, so it stays null for other users. Their recharge
        // grid gets no adapter and is hidden instead.
        ServiceGridAdapter serviceGridAdapter = null;

        // this user type gets the full service menu, any other the member management menu
        if (ModuleGlobals.currentUserType == ModuleGlobals.retailerUserType) {
            transferTitle.setText(M().getString(R.string.transfe_money));

            transferlistdata = new ArrayList<>();
            currentItem = new MenuItem2(R.drawable.ic_sendmoney, M().getString(R.string.sendmoney));
            transferlistdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_topup, M().getString(R.string.addtopup));
            transferlistdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_qr, M().getString(R.string.qrscan));
            transferlistdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.trnstatus, M().getString(R.string.complaint));
            transferlistdata.add(currentItem);

            TransferItemAdapter transferItemAdapter = new TransferItemAdapter(s(), transferlistdata);
            // Every grid uses four columns. For example, the nine bill payment items take three
            // rows, of four, four and one.
            transferList.setLayoutManager(new GridLayoutManager(s(), 4));
            transferList.setItemAnimator(new DefaultItemAnimator());
            transferList.setAdapter(transferItemAdapter);

            billPaymentTitle.setText(M().getString(R.string.txt_billpay));

            // Items appear in the grid in the order they are added, so reordering these lines
            // reorders the icons.
            listdata = new ArrayList<>();
            currentItem = new MenuItem2(R.drawable.ic_electricity, M().getString(R.string.lbl_electricity));
            listdata.add(currentItem);

            currentItem = new MenuItem2(R.drawable.ic_gas, M().getString(R.string.lbl_gas));
            listdata.add(currentItem);

            currentItem = new MenuItem2(R.drawable.ic_water, M().getString(R.string.lbl_water));
            listdata.add(currentItem);

            currentItem = new MenuItem2(R.drawable.ic_education, M().getString(R.string.educationfees));
            listdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_insurance, M().getString(R.string.lbl_insurance));
            listdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_landline, M().getString(R.string.lbl_landline));
            listdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_broadband, M().getString(R.string.broadband));
            listdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_credit_card_red_24dp, M().getString(R.string.creditecard));
            listdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_prepaid, M().getString(R.string.lbl_postpaid));
            listdata.add(currentItem);
            ServiceItemAdapter serviceItemAdapter = new ServiceItemAdapter(s(), listdata);

            billPaymentList.setLayoutManager(new GridLayoutManager(s(), 4));
            billPaymentList.setItemAnimator(new DefaultItemAnimator());
            billPaymentList.setAdapter(serviceItemAdapter);

            financeTitle.setText(M().getString(R.string.txt_finance));

            fianc = new ArrayList<>();
            currentItem = new MenuItem2(R.drawable.ic_aeps, M().getString(R.string.aeps));
            fianc.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_wallet, M().getString(R.string.aeps_settelment));
            fianc.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_dmt, M().getString(R.string.dmt));
            fianc.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_payout, M().getString(R.string.redeem));
            fianc.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_matm, M().getString(R.string.microatm));
            fianc.add(currentItem);
            ServiceItemAdapter serviceItemAdapter3 = new ServiceItemAdapter(s(), fianc);
            financeList.setLayoutManager(new GridLayoutManager(s(), 4));
            financeList.setItemAnimator(new DefaultItemAnimator());
            financeList.setAdapter(serviceItemAdapter3);

            booklistData = new ArrayList<>();

            currentItem = new MenuItem2(R.drawable.ic_cab, M().getString(R.string.cabs));
            booklistData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_flight, M().getString(R.string.flightbooking));
            booklistData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_bus, M().getString(R.string.bus_private));
            booklistData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_hotel, M().getString(R.string.hotelbooking));
            booklistData.add(currentItem);

            ServiceItemAdapter serviceItemAdapter2 = new ServiceItemAdapter(s(), booklistData);

            bookingList.setLayoutManager(new GridLayoutManager(s(), 4));
            bookingList.setItemAnimator(new DefaultItemAnimator());
            bookingList.setAdapter(serviceItemAdapter2);

            // The shared service list is built only while it is still null. Reopening the fragment
            // reuses the list held in ModuleGlobals instead of rebuilding it.
            if (ModuleGlobals.serviceList==null)
            {
                ModuleHelper.prepareServiceList();
                ModuleHelper.fillServiceList();
            }
            serviceGridAdapter   = new ServiceGridAdapter(s(),ModuleGlobals.serviceList);

            rechargeList.setLayoutManager(new GridLayoutManager(s(), 4));
            rechargeList.setItemAnimator(new DefaultItemAnimator());
            rechargeList.setAdapter(serviceGridAdapter);

        } else {
            // For non-retailer users the finance and recharge sections are hidden, and the
            // remaining sections are relabelled for member management.
            financeList.setVisibility(View.GONE);


            // The bill payment section is reused here as the member section, so its grid holds
            // member actions under a member title.
            billPaymentTitle.setText(M().getString(R.string.txt_member));
            rechargeTitle.setVisibility(View.GONE);
            rechargeList.setVisibility(View.GONE);
            transferTitle.setText(M().getString(R.string.transfe_money));

            //for money transfer items
            transferlistdata = new ArrayList<>();
            currentItem = new MenuItem2(R.drawable.ic_topup, M().getString(R.string.addtopup));
            transferlistdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_qr, M().getString(R.string.qrscan));
            transferlistdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_moreone, M().getString(R.string.more));
            transferlistdata.add(currentItem);


            TransferItemAdapter transferItemAdapter = new TransferItemAdapter(s(), transferlistdata);
            transferList.setLayoutManager(new GridLayoutManager(s(), 4));
            transferList.setItemAnimator(new DefaultItemAnimator());
            transferList.setAdapter(transferItemAdapter);



            //for member section
            listdata = new ArrayList<>();
            currentItem = new MenuItem2(R.drawable.ic_registration, M().getString(R.string.txt_Registration));
            listdata.add(currentItem);



            // The next two items still go into the member list. booklistData stays empty until the
            // top-up items are added below the top-up title.
            booklistData = new ArrayList<>();
            currentItem = new MenuItem2(R.drawable.ic_topuptransfer, M().getString(R.string.topuptransfer));
            listdata.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_registration, M().getString(R.string.lbl_memberlst));
            listdata.add(currentItem);

            ServiceItemAdapter serviceItemAdapter = new ServiceItemAdapter(s(), listdata);

            billPaymentList.setLayoutManager(new GridLayoutManager(s(), 4));
            billPaymentList.setItemAnimator(new DefaultItemAnimator());
            billPaymentList.setAdapter(serviceItemAdapter);


            // The booking section is reused as the top-up section, filled from booklistData.
            bookingTitle.setText(M().getString(R.string.topup));


            currentItem = new MenuItem2(R.drawable.ic_reedam, M().getString(R.string.redeem));
            booklistData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_voucher, M().getString(R.string.txt_voucher));
            booklistData.add(currentItem);
            currentItem = new MenuItem2(R.drawable.ic_rechargereport, M().getString(R.string.topuprequestlist));
            booklistData.add(currentItem);

            currentItem = new MenuItem2(R.drawable.ic_wallet, M().getString(R.string.aeps_settelment));
            booklistData.add(currentItem);



            ServiceItemAdapter serviceItemAdapter2 = new ServiceItemAdapter(s(), booklistData);
            bookingList.setLayoutManager(new GridLayoutManager(s(), 4));
            bookingList.setItemAnimator(new DefaultItemAnimator());
            bookingList.setAdapter(serviceItemAdapter2);




        }
        return view;
    }

    /**
     * Supplies the banners for both sliders. The set is fixed at six images, indexed by slide
     * position, so both sliders show the same banners.
     */
    public class BannerImageAdapter extends ss.com.bannerslider.i.b_2 {
        @Override
        public void b(int i, ss.com.bannerslider.l.a_2 imageView) {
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
                // A position outside 0 to 5 returns without loading an image, so that slide's view
                // is left as it was.
                default:
                    return;
            }

            imageView.M(img, R.drawable.imagenotavailable, R.drawable.imagenotavailable);

        }

        @Override
        public int a() {
            // The count must match the cases in the switch above. A higher count without a new
            // case gives slides that return before loading anything.
            return 6;
        }

    }

}
