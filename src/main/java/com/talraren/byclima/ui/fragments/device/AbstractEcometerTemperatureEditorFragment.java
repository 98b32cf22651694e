/*
 * Edits a device's three temperature setpoints (comfort, economy, absence) with one 0.1-step
 * selector each, all kept within 10 to 35 degrees. reloadData builds the selectors from the device
 * program. Each selector reports back to this fragment: onValueChange recolours all three from
 * their live values, and onValueSettle re-chains their ranges so the setpoints keep their order.
 * The heating mode wants comfort ≥ economy ≥ absence, and the cooling mode wants the reverse.
 * commit copies the three values back into the device program.
 */
package com.talraren.byclima.ui.fragments.device;

import com.talraren.byclima.R;
import com.talraren.byclima.model.settings.TempRegulationSettings.ThermoregulationType;
import com.talraren.byclima.model.settings.program.AbstractProgram;
import com.talraren.byclima.model.settings.program.SimpleProgram;
import com.talraren.byclima.service.ui.ColorUtilities;
import com.talraren.byclima.service.ui.ColorUtilities.TemperatureColorProfile;
import com.talraren.byclima.ui.views.updownselector.AbstractSelectorView;
import com.talraren.byclima.ui.views.updownselector.LeafTemperatureSelectorView;
import com.talraren.byclima.ui.views.updownselector.TemperatureSelectorView;

public abstract class AbstractEcometerTemperatureEditorFragment extends AbstractTemperatureEditorFragment implements AbstractSelectorView.OnValueChangeListener<Float> {
	
	private static final float SELECTOR_MIN = 10f;
	private static final float SELECTOR_MAX = 35f;
	
	private TemperatureSelectorView comfortSelector;
	private TemperatureSelectorView economySelector;
	private TemperatureSelectorView absenceSelector;
	/**
	 * Scratch program that holds only the on-screen values, so the colour profile can be computed
	 * without changing the device program before commit.
	 */
	private SimpleProgram dummyProgram;
	
	public AbstractEcometerTemperatureEditorFragment() {
		dummyProgram = new SimpleProgram();
	}
	
	protected final TemperatureSelectorView getComfortSelector() {
		return comfortSelector;
	}

	protected final TemperatureSelectorView getEconomySelector() {
		return economySelector;
	}

	protected final TemperatureSelectorView getAbsenceSelector() {
		return absenceSelector;
	}
	
	@Override
	protected void reloadData() {
		super.reloadData();
		
		ThermoregulationType thermoregulationMode = getDevice().getTempRegulationSettings().getThermoregulationMode();
		AbstractProgram program = getDevice().getProgram();
		
		comfortSelector = createTemperatureSelectorView();
		economySelector = createTemperatureSelectorView();
		absenceSelector = createTemperatureSelectorView();
	
		// All three ranges start at the full span while the loaded values are applied. They are
		// chained only after every value is in place, because each chained range reads the other
		// selectors' values.
		unlockSelectorRanges();
		
		comfortSelector.setTitle(R.string.temperature_comfort);
		comfortSelector.setValue(program.getComfort());
		addTemperatureSelectorView(comfortSelector);
		
		economySelector.setTitle(R.string.temperature_economy);
		economySelector.setValue(program.getEconomy());
		addTemperatureSelectorView(economySelector);
		
		// Heating passes an antifreeze label as the first extra value and cooling passes an off
		// label as the second. Any other mode sets no extra values.
		if (thermoregulationMode == ThermoregulationType.HEATING)
			absenceSelector.setExtraValues(getString(R.string.function_antifreeze), null);
		else if (thermoregulationMode == ThermoregulationType.COOLING)
			absenceSelector.setExtraValues(null, getString(R.string.function_off));
		
		absenceSelector.setTitle(R.string.temperature_absence);
		absenceSelector.setValue(program.getAbsence());
		addTemperatureSelectorView(absenceSelector);
	
		resetSelectorRanges();
		resetColors();
	}
	
	protected final void unlockSelectorRanges() {
		comfortSelector.setRange(SELECTOR_MIN, SELECTOR_MAX);
		economySelector.setRange(SELECTOR_MIN, SELECTOR_MAX);
		absenceSelector.setRange(SELECTOR_MIN, SELECTOR_MAX);
	}
	
	/**
	 * Chains the ranges from the current values. For example, in heating with comfort 21, economy
	 * 18 and absence 12, comfort gets [18, 35], economy gets [max(12, 10) = 12, 21] and absence
	 * gets [10, 18]. In cooling, each selector is bounded by its neighbours the other way round.
	 */
	protected final void resetSelectorRanges() {
		ThermoregulationType thermoregulationMode = getDevice().getTempRegulationSettings().getThermoregulationMode();
		if (thermoregulationMode == ThermoregulationType.COOLING) {
			comfortSelector.setRange(SELECTOR_MIN, economySelector.getValue());
			economySelector.setRange(comfortSelector.getValue(), Math.min(absenceSelector.getValue(), SELECTOR_MAX));
			absenceSelector.setRange(economySelector.getValue(), SELECTOR_MAX);
		} else {
			comfortSelector.setRange(economySelector.getValue(), SELECTOR_MAX);
			economySelector.setRange(Math.max(absenceSelector.getValue(), SELECTOR_MIN), comfortSelector.getValue());
			absenceSelector.setRange(SELECTOR_MIN, economySelector.getValue());
		}
	}
	
	protected final void resetColors() {
		ThermoregulationType thermoregulationMode = getDevice().getTempRegulationSettings().getThermoregulationMode();
		dummyProgram.setComfort(comfortSelector.getValue());
		dummyProgram.setEconomy(economySelector.getValue());
		dummyProgram.setAbsence(absenceSelector.getValue());
		// Colours are chosen from all three setpoints together, so a change to any one selector
		// recolours every selector.
		TemperatureColorProfile colorProfile = ColorUtilities.getColorProfile(dummyProgram, thermoregulationMode);
		comfortSelector.setTextColor(colorProfile.comfortColor);
		economySelector.setTextColor(colorProfile.economyColor);
		absenceSelector.setTextColor(colorProfile.absenceColor);
	}
	
	@Override
	public void commit(boolean pause) {
		float comfort = comfortSelector.getValue();
		float economy = economySelector.getValue();
		float absence = absenceSelector.getValue();
		
		AbstractProgram program = getDevice().getProgram();
		// Antifreeze has no selector here, so the program's current value is passed through
		// unchanged.
		float antifreeze = program.getAntifreeze();
		
		program.setAllSetpoints(getDevice().getTempRegulationSettings().getThermoregulationMode(), absence, economy, comfort, antifreeze);
	}
	
	@Override
	protected TemperatureSelectorView createTemperatureSelectorView() {
		LeafTemperatureSelectorView view = (LeafTemperatureSelectorView) super.createTemperatureSelectorView();
		view.setStep(0.1f);
		view.setOnValueChangeListener(this);
		
		ThermoregulationType thermoregulationMode = getDevice().getTempRegulationSettings().getThermoregulationMode();
		// The leaf threshold comes from the device defaults for the current mode. The flag is true
		// for every mode except cooling.
		view.setLeafBeahviour(getDevice().getDefaults().getLeafThreshold(thermoregulationMode), thermoregulationMode != ThermoregulationType.COOLING);
		return view;
	}

	@Override
	protected LeafTemperatureSelectorView createTemperatureSelectorViewInstance() {
		return new LeafTemperatureSelectorView(getActivity());
	}

	@Override
	public void onValueChange(AbstractSelectorView<Float> source, Float value) {
		// Fires while the value is still moving, so only the colours are refreshed here. Narrowing
		// the ranges is left until the value settles.
		resetColors();
	}

	@Override
	public void onValueSettle(AbstractSelectorView<Float> source, Float value) {
		resetSelectorRanges();
	}

	@Override
	protected boolean shouldPopFragmentWhenNextIsNull() {
		return true;
	}

}
