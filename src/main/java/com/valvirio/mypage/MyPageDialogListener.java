package com.valvirio.mypage;

import jp.co.bellatix.lib.view.OnCloseListener;

class MyPageDialogListener implements OnCloseListener
{
    final MyPageView owner;

    MyPageDialogListener(MyPageView owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClose()
    {
        // Runs when the book overlay closes. Clearing dialogOpen allows the book button to open it
        // again.
        owner.mainTitle.refresh();
        owner.dialogOpen = false;
    }
}
