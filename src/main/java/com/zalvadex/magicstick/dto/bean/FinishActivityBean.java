package com.zalvadex.magicstick.dto.bean;

/**
 * 杀死activity bean
 */

public class FinishActivityBean {
}
