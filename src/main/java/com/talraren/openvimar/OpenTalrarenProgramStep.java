package com.talraren.openvimar;

/**
 * @brief Classe che contiene i dati di un programma giornaliero
 */
public class OpenTalrarenProgramStep {
    /**
     * Only T0, T1 or T2 can be stored; the value stays null until it is set.
     */
    private String setpoint; // T0=Tn, T1=Tr, T2=Tf; Tn=temperatura normale, Tr=risparmio, Tf=antigelo
    private String startTime; // orario di inizio


    public void setSetpoint(String newValue) throws InvalidParametersException {
        // SetpointType[T0,T1,T2]

        // t0= temperatura normale
        // t1= temperatura ridotta
        // t2 = temperatura antigelo

        if(newValue.equals("T0") == false && newValue.equals("T1") == false && newValue.equals("T2") == false)
            throw new InvalidParametersException("Invalid setpoint");
        this.setpoint = newValue;
    }

    public String getSetpoint() {
        return setpoint;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String newValue) throws InvalidParametersException {
        // The start time is stored without any check of its format.
        this.startTime = newValue;
    }


}
