/*
 * Delayed task that calls onConfirmed on the modal it was built with.
 */
package com.valvirio.card.ui;

class ConfirmDelayRunnable
  implements Runnable
{
  final CardDeckModal modal;

  ConfirmDelayRunnable(CardDeckModal cardDeckModal)
  {
    modal = cardDeckModal;
  }

  @Override
  public void run()
  {
    modal.onConfirmed();
  }
}
