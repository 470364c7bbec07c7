// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): asks for runtime permissions through a headless fragment and emits whether all are granted.
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxPermissions private constructor(private val context: () -> Context, private val manager: () -> FragmentManager) {
    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })
    constructor(fragment: Fragment) : this({ fragment.requireContext() }, { fragment.childFragmentManager })

    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        if (permissions.all { ContextCompat.checkSelfPermission(context(), it) == PackageManager.PERMISSION_GRANTED }) Observable.just(true)
        else AskFragment().also { manager().beginTransaction().add(it, "RxPermissions").commitNow() }.ask(permissions)
    }

    class AskFragment : Fragment() {
        private val answer = PublishSubject.create<Boolean>()

        fun ask(permissions: Array<out String>): Observable<Boolean> {
            requestPermissions(permissions, 42)
            return answer
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            answer.onNext(grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            answer.onComplete()
            // Unlike the library, which keeps and reuses one fragment under this tag, the stub
            // adds a fresh fragment per request and removes it here after its answer.
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
        }
    }
}
