package com.bralario.jiu.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralario.jiu.bean.CoinsBean
import com.bralario.jiu.databinding.FragmentPayBottomBinding
import com.bralario.jiu.event.PayEvent
import com.bralario.jiu.event.PayPalEvent
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.greenrobot.eventbus.EventBus

/**
 * The chosen coin package with a choice of Google Pay or PayPal; CoinsFragment takes the choice
 * from EventBus.
 */
class PayBottomFragment : BottomSheetDialogFragment() {
    private var bean: CoinsBean? = null

    fun setData(bean: CoinsBean?) {
        this.bean = bean
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPayBottomBinding.inflate(inflater, container, false)
        binding.tvCoins.text = "${bean?.coin} coins"
        binding.tvPrice.text = "$" + bean?.price
        binding.btnGooglePay.setOnClickListener {
            EventBus.getDefault().post(PayEvent())
            dismiss()
        }
        binding.btnPayPal.setOnClickListener {
            EventBus.getDefault().post(PayPalEvent())
            dismiss()
        }
        return binding.root
    }
}
