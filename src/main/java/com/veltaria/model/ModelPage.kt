package com.veltaria.model

class ModelPage {
    /**
     * Starts at 0, so an unassigned page reports page 0.
     */
    var pageNo = 0
    var isSelected = false
}
