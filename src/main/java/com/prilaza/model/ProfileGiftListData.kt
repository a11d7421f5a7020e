package com.prilaza.model

/** One kind of gift a profile received: its picture and how many. */
class ProfileGiftListData {
    var image: String? = null
    var noOfGift: String? = null
}
