package com.elneno.adapter;

/** Made by BannerAdapter; it holds nothing of its own. */
class BannerHelper {
}
