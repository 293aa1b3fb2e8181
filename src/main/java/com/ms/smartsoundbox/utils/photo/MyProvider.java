package com.ms.smartsoundbox.utils.photo;

import androidx.core.content.FileProvider;

/**
 * Inherits all FileProvider behaviour unchanged, as a distinct provider class.
 */
public class MyProvider extends FileProvider {}
