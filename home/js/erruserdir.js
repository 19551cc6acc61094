alert('The Users folder does not exist.');
