package com.britelin.zhujiang.mvp.bean;

/**
 * Result of payment/recipel. No field of it is read anywhere in the app yet, so it declares none;
 * the screen that consumes it adds the fields it reads (Gson ignores the rest of the JSON).
 */
public class PrescriptionCirculationPayBean {
}
