/*
 * Lists nearby Bluetooth devices in a pull-to-refresh list and hands the chosen one to a
 * DeviceSelectListener. A BlueToothDiscover object is bound to the view lifecycle, and its
 * LiveData streams drive the screen: found devices fill the adapter, paired devices go to the
 * listener, and the end of discovery stops the refresh spinner. Tapping a row acts on its bond
 * state: a bonding device only shows a toast, a bonded one is selected, and any other starts a
 * background connect. Scanning needs an enabled adapter; otherwise the system enable dialog opens
 * and onActivityResult retries the scan.
 */
package fragments

import utils.PreferenceHelper
import adapters.BaseListAdapter
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothClass.Device.Major.AUDIO_VIDEO
import android.bluetooth.BluetoothClass.Device.Major.COMPUTER
import android.bluetooth.BluetoothClass.Device.Major.HEALTH
import android.bluetooth.BluetoothClass.Device.Major.IMAGING
import android.bluetooth.BluetoothClass.Device.Major.NETWORKING
import android.bluetooth.BluetoothClass.Device.Major.PERIPHERAL
import android.bluetooth.BluetoothClass.Device.Major.PHONE
import android.bluetooth.BluetoothClass.Device.Major.TOY
import android.bluetooth.BluetoothClass.Device.Major.WEARABLE
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import api.bindToLife
import com.renlalix.printer.layout.PrinterHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.fensatra.light.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import model.BlueToothDiscover
import utils.BillUtils
import utils.DialogUtils
class BluetoothDeviceFragment : BaseRecyclerFragment<BluetoothDevice>() {
    /**
     * Gets the device when a bonded row is tapped or when discover reports a paired device; while
     * it is null, both are dropped.
     */
    var listener:DeviceSelectListener?=null
    private lateinit var discover: BlueToothDiscover
    /**
     * Address saved under "default_print", read in onViewCreated; a row whose address matches gets
     * the "(默认)" suffix.
     */
    private var defaultPrint:String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRefreshEnabled(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        defaultPrint = PreferenceHelper.getUserValue(requireContext(), "default_print", "")
        discover = BlueToothDiscover(requireContext())
        // discover follows the view lifecycle, as do the LiveData observers below.
        viewLifecycleOwner.lifecycle.addObserver(discover)
        // Each emission replaces the whole list shown by the adapter.
        discover.devices.observe(viewLifecycleOwner, Observer { devices->
            adapter.setItems(devices)
        })
        // A device reported here goes to the listener the same way as a tap on a bonded row.
        discover.pairedDevice.observe(viewLifecycleOwner, Observer{device->
            listener?.onDeviceSelected(device)
        })
        // Can stop the spinner before the 5 s limit that startScan sets.
        discover.discoveryFinished.observe(viewLifecycleOwner, Observer{
            requireView().findViewById<SmartRefreshLayout>(com.fensatra.light.R.id.refresh).finishRefresh()
        })
        adapter.setOnItemClickListener(object :BaseListAdapter.OnItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                adapter.getItem(position)?.run {
                    when(this.bondState){
                        BluetoothDevice.BOND_BONDING->{
                            DialogUtils.showToast(context,"配对中，在在配对成功后再进行操作")
                        }
                        BluetoothDevice.BOND_BONDED->{
                            listener?.onDeviceSelected(this)
                            // Rebinds the tapped row so its labels match the current device state.
                            adapter.notifyItemChanged(position)
                        }
                        else->{
                            // Because of subscribeOn, connect runs on an io thread; its result is
                            // discarded, and the subscription follows the fragment lifecycle, not
                            // the view lifecycle.
                            Observable.just(this)
                                .map { PrinterHelper.instance.connect(this) }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe().bindToLife(lifecycle)
                        }
                    }
                }
            }
        })
        // discover must be set up first, because startScan reads discover.adapter.
        startScan()
    }

    override fun createLayoutManager(): LinearLayoutManager = LinearLayoutManager(context)

    override fun onRefresh() {
        super.onRefresh()
        startScan()
    }

    private fun startScan(){
        discover.adapter.run {
            // A null adapter and a disabled one both go to the else branch.
            if(this != null && isEnabled) {
                this.startDiscovery()
                // discovery keeps running; only the refresh indicator is stopped after 5 s
                requireView().findViewById<SmartRefreshLayout>(com.fensatra.light.R.id.refresh).finishRefresh(5000)
            } else{
                requireView().findViewById<SmartRefreshLayout>(com.fensatra.light.R.id.refresh).finishRefresh()
                // Request code 6; the outcome arrives in onActivityResult.
                startActivityForResult(Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE),6)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val adapter=discover.adapter
        // If the user turned Bluetooth on, the scan runs again; it is skipped when discover has no
        // adapter.
        if (resultCode == RESULT_OK&&adapter!=null) {
            startScan()
        }else if(resultCode == RESULT_CANCELED){
            // If the user declined, only a message is shown and no scan runs.
            DialogUtils.showToastRes(context, R.string.bluetoothopenmsg)
        }}

    override fun createAdapter() = object :BaseListAdapter<BluetoothDevice>(){
        // Positions are found through BluetoothDevice equality.
        override fun indexOfItem(item: BluetoothDevice): Int = getItems().indexOf(item)

        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<BluetoothDevice> {
            val view = LayoutInflater.from(context).inflate(R.layout.bluetoothlistitem, parent, false)
          return object :ViewHolder<BluetoothDevice>(view) {
              private val nameView =this.view.findViewById<TextView>(R.id.name)
              private val addressView =this.view.findViewById<TextView>(R.id.address)
              private val bondStateView =this.view.findViewById<TextView>(R.id.BondState)
              private val deviceTypeView =this.view.findViewById<TextView>(R.id.devicetype)
              override fun bind(adapter: BaseListAdapter<BluetoothDevice>, pos: Int, item: BluetoothDevice) {
                  // A device with no bluetoothClass is passed as -1 and gets the fallback label
                  // from typeLabel.
                  deviceTypeView.text = BillUtils.concatAll("类型", ':', typeLabel(item.bluetoothClass?.majorDeviceClass?:-1))
                  // The address is compared with the stored default; on a match the name gets the
                  // suffix.
                  when(defaultPrint){
                      item.address -> nameView.text=BillUtils.concatAll(item.name,"(默认)")
                      else->nameView.text=item.name
                  }
                  addressView.text=item.address
                  // The bond-state label matches what a tap on the row will do.
                  when(item.bondState){
                      BluetoothDevice.BOND_BONDING->{
                          bondStateView.text="配对中"
                      }
                      BluetoothDevice.BOND_BONDED->{
                          bondStateView.text="已配对"
                      }
                      else->{
                          bondStateView.text="点击进行配对"
                      }
                  }
              }
          }
        }

    }

    /**
     * Converts a BluetoothClass major device class into a display label; any value not listed,
     * such as -1, gets "未识别设备".
     */
    private fun typeLabel(majorClass:Int):String{
        return when(majorClass){
            COMPUTER-> "计算机"
            PHONE->"手机"
            NETWORKING->"网络设备"
            AUDIO_VIDEO->"视音频设备"
            PERIPHERAL->"外围设备"
            IMAGING->"图像处理"
            WEARABLE ->"可穿戴设备"
            TOY ->"电子玩具"
            HEALTH ->"健康监测"
            BluetoothClass.Device.Major.UNCATEGORIZED->"未知设备类型"
            BluetoothClass.Device.Major.MISC->"其他杂项"
            else->"未识别设备"
        }
    }
    /**
     * Implemented by whoever sets listener, to receive the selected device.
     */
    interface DeviceSelectListener
    {
        fun onDeviceSelected(device: BluetoothDevice)
    }
    override fun onDestroyView() {
        super.onDestroyView()

    }

}
