package com.obvera.mh.model;

/**单身绑定
 */
  /*
   左边绑定-leftbind(发送到后台的参数)
   如果拿不到左边绑定和右边绑定 的数据 则字段为空
   device_id -> 填写设备id
   left	-> 1
   right -> 0
   user_type -> 0

   右边绑定-rightbind
   如果拿不到左边绑定和右边绑定 的数据 则字段为空
   device_id -> 填写设备id
   left	-> 0
   right -> 1
   user_type -> 1

   左右绑定 -allbind
   device_id -> 填写设备id
   left	-> 1
   right -> 1
   user_type -> 2
   */
public class SelectDevice {
}
