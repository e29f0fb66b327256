package com.galreren.makeup.component;

// Only constructed by LoginLoadingActivity; the avatar itself is loaded through Universal Image Loader.
public class ImageDownloader {
}
