/*
 * Runs a BACnet/IP settings wizard in which one wrapper class serves every step, and each step is
 * picked by a title string resource. getWidget builds one UDPPortEditWidget per wrapper on first
 * use and then reuses it. getNextStep first stores that widget's input through storeGCDInfo, then
 * returns a fresh wrapper for the following step. The branches read PortNumberHandler flags from
 * the current measurements: the DHCP, custom-object-instance and foreign-device flags decide which
 * steps are skipped.
 */
package com.obnefen.r10k.gui.mixit.setpoint.bacnetip

import android.content.res.Resources
import com.soldarel.go.R
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.PortNumberHandler
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.SetpointBusConnectionSummaryWrapper

class UDPPortEditWrapper(
    gc: GuiContext, name: String, id: Int,
    resourceID: Int
) :
    AssistWidgetAbstraction(gc, name, id) {

    /**
     * Sets both the title shown for this step and the branch taken in getNextStep, so two wrappers
     * with the same ID behave alike.
     */
    private var resourceID: Int


     var strSubnetMask: String? = null
    /**
     * Null until getWidget is first called; later calls return this same widget so entered values
     * stay on one instance.
     */
    private var mInstance: UDPPortEditWidget? = null

    init {
        this.resourceID = resourceID
    }

    override fun widgetTitleResId(resources: Resources): Int {
        return this.resourceID
    }


    override fun getWidget(): GuiWidget {
        if (null == mInstance) {
            mInstance = UDPPortEditWidget(gc, name, id, resourceID)
        }
        return mInstance!!
    }

    /**
     * Example path with DHCP off: choose_ip_address, subnet mask, gateway, DNS, UDP port, device
     * name, device location. With DHCP on, the path jumps straight from the IP address to the UDP
     * port.
     */
    override fun getNextStep(): AssistWidgetAbstraction {

        // Store the entered data before moving to the next step
        if (mInstance != null) {
            // If getWidget was never called on this wrapper, nothing is stored for this step.
            mInstance!!.storeGCDInfo()
        }

        when (resourceID) {
            R.string.choose_ip_address -> {
                return if (PortNumberHandler.getInstance().getDHCP(gc.getCurrentMeasurements())) {
                    UDPPortEditWrapper(
                        gc, name, id,
                        R.string.choose_udp_port_number
                    )
                } else {
                    UDPPortEditWrapper(
                        gc, name, id,
                        R.string.choose_subnet_mask
                    )

                }

            }

            // Reached only when the custom device object instance flag is set, since only the
            // device location branch leads here.
            R.string.title_instance_number_view_mixit -> {
                return if (PortNumberHandler.getInstance()
                        .getForeignDeviceSettingsEnableMode(gc.getCurrentMeasurements())
                ) {
                    UDPPortEditWrapper(
                        gc, name, id,
                        R.string.enter_foreign_device_title
                    )
                } else {
                    SetpointBusConnectionSummaryWrapper(
                        gc, name, id
                    )
                }
            }

            R.string.wn_device_name -> {
                return UDPPortEditWrapper(
                    gc, name, id,
                    R.string.wn_device_location
                )

            }
            R.string.wn_device_location -> {
                return if (PortNumberHandler.getInstance()
                        .getCustomDeviceObjectInstance(gc.getCurrentMeasurements())
                ) {
                    UDPPortEditWrapper(
                        gc, name, id,
                        R.string.title_instance_number_view_mixit
                    )
                } else {

                    // Gives the same choice as the instance number step, so skipping that step
                    // still ends at the foreign device step or the summary.
                    if (PortNumberHandler.getInstance()
                            .getForeignDeviceSettingsEnableMode(gc.getCurrentMeasurements())
                    ) {
                        UDPPortEditWrapper(
                            gc, name, id,
                            R.string.enter_foreign_device_title
                        )
                    } else {
                        SetpointBusConnectionSummaryWrapper(
                            gc, name, id
                        )
                    }

                }
            }

            R.string.choose_udp_port_number -> {
                return UDPPortEditWrapper(
                    gc, name, id,
                    R.string.wn_device_name
                )

            }


            R.string.choose_subnet_mask -> {
                return UDPPortEditWrapper(
                    gc, name, id,
                    R.string.choose_gateway
                )

            }

            R.string.choose_gateway -> {
                return UDPPortEditWrapper(
                    gc, name, id,
                    R.string.dns_settings
                )

            }

            R.string.dns_settings -> {
                return UDPPortEditWrapper(
                    gc, name, id,
                    R.string.choose_udp_port_number
                )
            }

            // choose_udp_port_title has no case of its own, so the step after it falls to the else
            // branch and yields ReRegisterTimeWrapper.
            R.string.enter_foreign_device_title -> {
                return UDPPortEditWrapper(
                    gc, name, id,
                    R.string.choose_udp_port_title
                )
            }

            else -> return ReRegisterTimeWrapper(gc, name, id)

        }

    }

    override fun widgetNumber(): Int {
        return 2
    }


    /**
     * This view should show this header
     *
     * @return boolean
     */
    override fun isHeaderVisible(): Boolean {
        return true
    }

    /**
     * Fixed at 9 for every step, whatever branches are taken; the counter that would show it is
     * hidden below.
     */
    override fun totalNumberOfSteps(): Int {
        return 9
    }

    override fun isStepCounterVisible(): Boolean {
        return false
    }
}
