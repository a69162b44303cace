/*
 * Handles modals added by CardCombineView: a view tagged 1 is the combine confirmation, and any
 * other is an ability modal for cardData.abilities. Showing the confirmation moves the owner to
 * mode 3. For an ability modal, either callback removes one ability and calls openCardSelect
 * again, which repeats until three or fewer abilities remain.
 */
package com.valvirio.card.ui;

import android.view.View;

import com.valvirio.config.dialog.ViewListener;

class CardCombineModalListener implements ViewListener
{
    final CardCombineView owner;
    
    CardCombineModalListener(CardCombineView view)
    {
        owner = view;
    }
    
    @Override
    public void onViewHidden(View view)
    {
        
        if (view != null)
        {
            Object tag = view.getTag();
            
            if (tag == null || ((Integer) tag).intValue() != 1)
            {
                
                if (owner.cardData.abilities.size() > 3)
                {
                    owner.cardData.abilities.remove(3);
                }
                
                owner.openCardSelect();
                
            }
            
        }
        
    }
    
    @Override
    public void onViewShown(View view)
    {
        
        if (view != null)
        {
            Object tag = view.getTag();
            
            if (tag != null && ((Integer) tag).intValue() == 1)
            {
                owner.setMode(3);
                
            }
            else
            {
                // The cast takes an untagged modal to be an AbilityModalView, and its
                // selectedIndex picks the ability removed.
                owner.cardData.abilities.remove(((AbilityModalView) view).selectedIndex);
                owner.openCardSelect();
                
            }
            
        }
        
    }
    
    @Override
    public void onViewTapped(View view)
    {
    }
    
}
