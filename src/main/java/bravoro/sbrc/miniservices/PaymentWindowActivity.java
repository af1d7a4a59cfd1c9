package bravoro.sbrc.miniservices;

import bravoro.sbrc.ui.payment.PaymentDialogActivity;

@SuppressWarnings("unused")
public final class PaymentWindowActivity extends PaymentDialogActivity { }
