package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Reads typed properties (boolean, integer and String) from the
 * application descriptor (JAD) through the MIDlet that has been set.
 */
public final class AppDescriptor {

    static {
        // Descriptor attribute names and manifest markers; the arrays are built but not kept.
        String[] attributes = {"MIDlet-Name", "MIDlet-Vendor", "MIDlet-Version", "Mspot-UsePlayerTimer",
                "Mspot-AnimationPeriod", "CarrierDeviceId", "Mspot-DownloadPlaybackMethod", "Mspot-CanSetMediaTime",
                "Mspot-MemoryCardRoot", "Mspot-ImageSize", "Mspot-HeaderHeight", "Mspot-FooterHeight",
                "Mspot-ScrollSpeed", "Mspot-ScrollWait", "Mspot-LetterDisplayTime", "Mspot-SupportedCodecs",
                "Mspot-LowMemory", "Mspot-PublishMediaTimePeriod", "Mspot-Model", "Mspot-ServerURL",
                "Mspot-TransitionSteps", "Mspot-FirstRepeatedKeypressDelay", "Mspot-RepeatedKeypressDelay",
                "Mspot-BackKey", "Mspot-DormancyPeriod", "Mspot-UseDormancyTimer", "Mspot-CallbacksOnClose"};
        String[] manifestInfo = {"midp2_template", "MIDP=2.0", "SPRINT_EXTENSIONS=0"};
    }

    /**
     * Set the MIDlet that should be used to read JAD values.
     *
     * @param midlet    the MIDlet to use to retrieve values from the JAD
     */
    public synchronized static void setMidlet(MIDlet midlet) {
      AppDescriptor.midlet = midlet;
    }

    /**
     * Get the value of a boolean property. The value in the JAD must be
     * "true" or "false" (case is ignored).
     * Throws an IllegalStateException if the property's value is not true, false or null.
     *
     * @param key        the key name for the property to be read
     * @param deflt      the default value
     * @return           the value of the property
     */
    public synchronized static boolean getBooleanProperty(String key, boolean deflt) {

      // Reads the value as optional, so an absent key returns the default instead of throwing.
      String property = AppDescriptor.getProperty(key, false);

      // If the property doesn't exist, return the default value
      if (property == null) {
        return deflt;
      }

      // If the property is 'true', return true
      if (property.equalsIgnoreCase("true")) {
        return true;
      }

      // If the property is 'false', return false
      if (property.equalsIgnoreCase("false")) {
        return false;
      }

      // If the property is neither 'true', 'false' or null, Error!
      throw new IllegalStateException(
          "ApplicationDescriptor.getBooleanProperty(): Value not true or false: "
              + property);
    }

    /**
     * Get the value of an integer property.
     *
     * @param key        the key name for the property to be read
     * @param deflt      the default value
     * @return           the value of the property
     */
    public synchronized static int getIntProperty(String key, int deflt) {

      String property = AppDescriptor.getProperty(key, false);

      if (property == null) {
        return deflt;
      }

      // A value that is not a valid integer throws NumberFormatException rather than returning the
      // default.
      return Integer.parseInt(property);
    }

    /**
     * Get the value of a String property.
     *
     * @param key        the key name for the property to be read
     * @param deflt      the default value
     * @return           the value of the property
     */
    public synchronized static String getStringProperty(final String key, final String deflt) {
      String property = AppDescriptor.getProperty(key, false);

      // If the property doesn't exist, return the default value
      if (property == null) {
        return deflt;
      }

      return property;
    }

    /**
     * Get a property from the application descriptor.  The value of the property is returned as a String.
     * <p>
     * There is a required property, meaning that the property must be defined in the descriptor for the
     * value to be successfully retrieved.
     *
     * @param key        the key name for the property to be read
     * @param required    whether or not having the property defined is required
     * @return            the value of the property
     */
    private static String getProperty(final String key, final boolean required) {

      // Every getter throws IllegalStateException until setMidlet() has been called.
      if (AppDescriptor.midlet == null) {

        // If the MIDlet hasn't been set, that's not good
        String error = "ApplicationDescriptor.get(): "
            + "Cannot access jad properties because the MIDlet has not been set!";

        // Log the error before throwing the ISE
        ErrorLog.addMessage(error);

        throw new IllegalStateException(error);
      }

      // Returns null when the key is absent; that is an error only when the property is marked
      // required.
      String property = AppDescriptor.midlet.getAppProperty(key);

      // If the property is required, it should not be null
      if ((property == null) && (required)) {
        String error = "ApplicationDescriptor.get(): " + "The required property \""
            + key + "\" is absent from the descriptor";
        // Log the error message and throw the ISE
        ErrorLog.addMessage(error);
        throw new IllegalStateException(error);
      }
      // Return the property value
      return property;
    }

    /*
     * Do this so constructors can't be called.  The class should only
     * be used statically.
     */
    private AppDescriptor() {
    }

    // This is the stored MIDlet to be used retrieve the JAD values
    private static MIDlet midlet = null;
}
