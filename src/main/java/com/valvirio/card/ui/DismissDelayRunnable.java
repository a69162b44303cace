/*
 * Delayed task that calls onDismissed on the modal given at construction.
 */
package com.valvirio.card.ui;

class DismissDelayRunnable
  implements Runnable
{
  final CardDeckModal modal;

  DismissDelayRunnable(CardDeckModal cardDeckModal)
  {
    modal = cardDeckModal;
  }

  @Override
  public void run()
  {
    modal.onDismissed();
  }
}
