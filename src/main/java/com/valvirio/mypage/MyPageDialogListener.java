/*
 * Book-view callback that re-lays out the owner's title and clears dialogOpen, so the book button
 * can open it again.
 */
package com.valvirio.mypage;

import jp.co.bellatix.bookcard.ActionCallback;

class MyPageDialogListener implements ActionCallback
{
    final MyPageView owner;

    MyPageDialogListener(MyPageView owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.mainTitle.layoutText();
        owner.dialogOpen = false;
    }
}
