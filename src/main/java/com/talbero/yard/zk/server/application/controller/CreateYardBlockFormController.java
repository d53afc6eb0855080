package com.talbero.yard.zk.server.application.controller;

import com.talbero.framework.presentation.ui.FormController;

/**
 * Create yard block form controller.
 *
 */
@SuppressWarnings({"serial"})
public class CreateYardBlockFormController extends FormController {
}
