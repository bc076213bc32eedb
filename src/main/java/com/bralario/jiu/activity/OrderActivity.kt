package com.bralario.jiu.activity

import com.bralario.jiu.R
import com.bralario.jiu.base.BaseActivity
import com.bralario.jiu.databinding.ActivityOrderBinding
import com.bralario.jiu.fragment.OrderCoinsFragment
import com.bralario.jiu.fragment.OrderServiceFragment
import com.gyf.immersionbar.ImmersionBar

/**
 * Service orders and coin records under two tabs; "type" 1 opens on the coin records.
 */
class OrderActivity : BaseActivity<ActivityOrderBinding>() {

    override fun getLayout(): Int = R.layout.activity_order

    override fun initData() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .titleBar(R.id.toolbarLayout)
            .statusBarDarkFont(true, 0.2f)
            .init()
        mBindView.btnBack.setOnClickListener { finish() }
        mBindView.tabService.setOnClickListener { showTab(0) }
        mBindView.tabCoins.setOnClickListener { showTab(1) }
        showTab(intent.getIntExtra("type", 0))
    }

    private fun showTab(type: Int) {
        mBindView.tabService.isSelected = type != 1
        mBindView.tabCoins.isSelected = type == 1
        supportFragmentManager.beginTransaction()
            .replace(R.id.flContainer, if (type == 1) OrderCoinsFragment() else OrderServiceFragment())
            .commit()
    }
}
