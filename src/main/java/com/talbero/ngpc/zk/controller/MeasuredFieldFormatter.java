package com.talbero.ngpc.zk.controller;

import com.talbero.framework.metafields.Measured;
import com.talbero.framework.util.ConversionUtils;
import com.talbero.framework.util.unit.MeasurementUnit;
import com.talbero.framework.util.unit.UnitUtils;

import java.math.RoundingMode;
import java.util.Locale;

import net.jcip.annotations.ThreadSafe;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p/>
 * This measured field formatter is <strong>thread safe</strong> once
 * constructed.
 * <p/>
 * As the format of a measured data value is a function of the
 * user's locale, the default decimal rounding mode and the
 * {@link Measured#getDataUnit() data measurement unit} /
 * {@link Measured#getUserUnit() user's measurement unit} it will
 * always return the same format for the same data value.
 * <p/>
 * This formatter can therefore be shared or cached for reuse between different
 * components.
 */
@ThreadSafe
public class MeasuredFieldFormatter
{

	/**
	 * Every field is set only here, and the units are read from the field once. Later changes to
	 * the Measured field therefore never reach this formatter, and format output depends only on
	 * its argument.
	 */
	public MeasuredFieldFormatter(@NotNull RoundingMode inDefaultDecimalRoundingMode, @NotNull Locale inLocale, @NotNull Measured inMeasuredField)
	{
		_defaultDecimalRoundingMode = inDefaultDecimalRoundingMode;
		_locale = inLocale;
		_dataUnit = inMeasuredField.getDataUnit();
		_userUnit = inMeasuredField.getUserUnit();
	}

	@SuppressWarnings({"ErrorNotRethrown"})
	public String format(@Nullable Object inValue)
	{
		try
		{
			return UnitUtils.formatMeasuredField(_locale, _dataUnit, _userUnit, inValue, _defaultDecimalRoundingMode);
		}
		catch (Exception e)
		{
			// Any exception from unit conversion or formatting is logged with this formatter's
			// state and the value. It is not rethrown, so one bad value cannot break rendering of
			// the rest.
			LOGGER.error(String.format("%s:%s", this, inValue), e);
			// The marker wraps the raw value, e.g. "abc" becomes "#?? abc#", and null becomes "#??
			// null#".
			return String.format(ERROR_FORMAT, inValue);
		}
	}

	public static MeasuredFieldFormatter create(
			@NotNull Locale inLocale
			, @NotNull Measured inMeasuredField
	)
	{
		// The rounding mode is read at creation, so a later change to the default does not affect
		// formatters that already exist.
		RoundingMode defaultDecimalRoundingMode = ConversionUtils.getDefaultDecimalRoundingMode();
		return new MeasuredFieldFormatter(defaultDecimalRoundingMode, inLocale, inMeasuredField);
	}

	/**
	 * All fields stay null here. This constructor exists only for DEFAULT, which overrides format
	 * and never reads them.
	 */
	private MeasuredFieldFormatter()
	{
		super();
	}

// --------------------------- CONSTANTS ---------------------------


	public static final MeasuredFieldFormatter DEFAULT = new MeasuredFieldFormatter()
	{
		// The value is passed through unconverted and without units, and null stays null.
		@Override
		public String format(@Nullable Object inValue)
		{
			return inValue == null ? null : inValue.toString();
		}
	};


// --------------------------- FIELDS ---------------------------

	private RoundingMode _defaultDecimalRoundingMode;
	private Locale _locale;
	private MeasurementUnit _dataUnit;
	private MeasurementUnit _userUnit;
	private static final String ERROR_FORMAT = "#?? %s#";

	// -----------------------------------------------------------------------
	// Debugging

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("MeasuredFieldFormatter");
		sb.append("{_defaultDecimalRoundingMode=").append(_defaultDecimalRoundingMode);
		sb.append(", _locale=").append(_locale);
		sb.append(", _dataUnit=").append(_dataUnit);
		sb.append(", _userUnit=").append(_userUnit);
		sb.append('}');
		return sb.toString();
	}

	private static final Logger LOGGER = Logger.getLogger(MeasuredFieldFormatter.class);
}
