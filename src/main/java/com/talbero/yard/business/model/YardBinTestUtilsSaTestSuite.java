package com.talbero.yard.business.model;
